/*
 * Exposes one permission name as a compile-time string constant.
 */
package jp.synotia.sdk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.calvotor.pnote.permission.C2D_MESSAGE";
    } 
}

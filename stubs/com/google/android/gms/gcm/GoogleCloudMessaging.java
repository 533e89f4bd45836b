// Stand-in for Google's push service client (com.google.android.gms.gcm), which no registry here
// serves: only the scope name that the code asks a token for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}

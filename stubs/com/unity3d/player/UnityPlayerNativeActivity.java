// Stand-in for Unity's player activity (com.unity3d.player): an Activity that, as Unity's does,
// makes itself UnityPlayer.currentActivity when it is created. It renders nothing.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

/*
 * Saves the data URI of each incoming intent to the app's private preferences under "URLScheme",
 * then starts the proxy activity 50 ms later and closes itself. onCreate and onNewIntent take the
 * same path. The static thisActivity field links the current instance to the static handler, which
 * clears it after finishing.
 */
package com.calvotor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class UrlSchemeCallbackActivity extends Activity {

    private static Activity thisActivity = null;
    // Hands control over to the Unity player activity and closes this one
    private static Handler mMoveActivityHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(thisActivity != null){
                try{
                    // The target class is looked up by name at runtime; if that or startActivity
                    // throws, the trace is printed and the finally block still finishes this
                    // activity.
                    Class<?> ClassDefinition = Class.forName("com.calvotor.activity.DcsUnityPlayerProxyActivity");
                    Intent i = new Intent(thisActivity.getApplication(), ClassDefinition);
                    thisActivity.startActivity(i);
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    thisActivity.finish();
                    thisActivity = null;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UrlSchemeSetting(getIntent());
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this callback.
        setIntent(intent);

        UrlSchemeSetting(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed once the handler has cleared thisActivity.
        if( thisActivity != null ){
            super.onBackPressed();
        }
    }

    private void UrlSchemeSetting(Intent intent){
        try{
            SharedPreferences prefs = getSharedPreferences( getPackageName(), MODE_PRIVATE );
            SharedPreferences.Editor editor = prefs.edit();
            Uri uri = intent.getData();
            // A null URI keeps the previously saved value.
            if( uri != null ){
                editor.putString( "URLScheme", uri.toString() );
                editor.commit();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            // In finally, so the handoff is scheduled even if saving fails; repeated calls queue
            // extra messages, which find thisActivity null and do nothing.
            thisActivity = this;
            mMoveActivityHandler.sendEmptyMessageDelayed( 0, 50 );
        }
    }

}

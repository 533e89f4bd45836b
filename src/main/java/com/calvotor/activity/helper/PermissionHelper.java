/*
 * Wraps Android runtime permission checks for Unity code through UnityPlayer.currentActivity, so
 * it needs a current activity; below API 23 every permission counts as granted and no request is
 * made.
 */
package com.calvotor.activity.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionHelper
{
	public static void requestPermission(String permission)
	{
		Log.d("Unity", "requestPermission permission = " + permission);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if ( !hasPermission(permission) ) {
				// Request code 0; the user's answer arrives in the current activity's
				// permission-result callback, not here.
				UnityPlayer.currentActivity.requestPermissions(new String[]{permission}, 0);
			}
		}
	}

	public static boolean hasPermission(String permission)
	{
		Log.d("Unity", "hasPermission permission = " + permission);

		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			{
				result = false;
			}
		}
		else
		{
			Log.e("Unity", "sdk version < " + Build.VERSION_CODES.M);
		}

		return result;
	}
}

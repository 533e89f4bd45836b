/*
 * Wraps the store's billing service in callback style. startSetup binds it and reports whether
 * in-app items are supported; after that, inventory queries, consumes and purchases call the bound
 * service and answer their listeners. Any call made before the service connects gets checkSetup's
 * IllegalStateException, which becomes an error result. A purchase spans two calls:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult, fed from the
 * host's onActivityResult, matches that code, clears the listener and reports the outcome.
 */
package com.calvotor.purchase.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service, version 3. The service is bound by startSetup;
 * every listener is called on the main thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	// 課金サービスの応答コード
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Also used for local failures such as exceptions or a missing result intent, not only for
	 * codes the service returns.
	 */
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context mContext;
	/**
	 * Posting through this handler makes the listener run after the calling method has returned,
	 * even when the result is already known.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Null until onServiceConnected, and null again after a disconnect or dispose; checkSetup
	 * guards every service call on it.
	 */
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	/**
	 * Paired with mPurchaseListener. It is set only when a buy intent is launched, and
	 * handleActivityResult ignores any result whose code differs.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service and asks whether it supports in-app items. With no service bound,
	 * the listener gets a failure.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// Starts as unavailable, so a null service interface reports failure without
				// making a call.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				// IabResult treats any code but 0 as failure, so a 3 from isBillingSupported gives
				// isFailure true.
				IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable.");
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// bindService returns false when nothing answers the intent. The listener still hears
		// back, posted rather than called inline.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			mHandler.post(new Runnable() {
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
				}
			});
		}
	}

	/**
	 * Asks the store what the user owns.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		IabResult result;
		try {
			checkSetup();
			// The last argument is the continuation token; null asks from the start of the list.
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = getResponseCode(owned);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are read by the same index: the i-th signature belongs to the i-th
				// purchase data.
				for (int i = 0; i < dataList.size(); i++) {
					inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				}
				result = new IabResult(response, "Inventory refresh successful.");
			} else {
				result = new IabResult(response, "Error refreshing inventory.");
			}
		} catch (RemoteException | JSONException | IllegalStateException e) {
			// A JSONException from one entry fails the whole query. The listener still receives
			// the inventory with the entries parsed before it.
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
		}
		final IabResult finalResult = result;
		logDebug(result.toString());
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(finalResult, inventory);
			}
		});
	}

	/**
	 * Consumes an owned purchase by its token, so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result;
		try {
			checkSetup();
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
		} catch (RemoteException | IllegalStateException e) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming " + purchase.getSku() + ": " + e);
		}
		final IabResult finalResult = result;
		logDebug(result.toString());
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, finalResult);
			}
		});
	}

	/**
	 * Starts the store's buy screen for a result with requestCode; handleActivityResult finishes it.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult failure;
		try {
			checkSetup();
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored only once the store has supplied a buy intent, so a failed launch leaves
				// any earlier pending flow's code and listener in place.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The result returns to the activity's onActivityResult with this requestCode, and
				// the host must pass it on to handleActivityResult.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy " + sku);
		} catch (RemoteException | IntentSender.SendIntentException | IllegalStateException e) {
			failure = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unable to buy " + sku + ": " + e);
		}
		final IabResult result = failure;
		logDebug(result.toString());
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	/**
	 * Finishes a purchase flow with the store's answer. Returns false when the result is not the
	 * purchase flow's own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is cleared before it is called, so a second result with the same code
		// returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// With no data intent the response is 6: RESULT_CANCELED still reports a cancel, and any
		// other resultCode reports 6.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : getResponseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(response, "Success");
			} catch (JSONException | NullPointerException e) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data: " + e);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase cancelled.");
		} else {
			// Always yields a failure code. A response of 0 paired with an unexpected resultCode
			// becomes 6, while a response of 7 is passed through as 7.
			result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Purchase failed.");
		}
		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Unbinds the billing service.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			// Runs only when a connection object exists, which means the earlier bindService
			// returned true.
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private void checkSetup() {
		if (mService == null) {
			throw new IllegalStateException("Billing service not connected.");
		}
	}

	// The service answers RESPONSE_CODE as an int or a long; with none, the call went through.
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// For example, a Long 6 gives 6, and an absent key or a null bundle gives 0.
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}

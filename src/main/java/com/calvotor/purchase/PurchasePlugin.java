/*
 * Bridges Unity to Google Play in-app billing and to the age-check dialogs, reporting every
 * outcome back to a Unity game object with UnityPlayer.UnitySendMessage. init must run first: it
 * stores the game object name, restores any pending purchase from the default SharedPreferences,
 * and starts IabHelper setup, which then queries the inventory. A successful purchase is written
 * to preferences and reported as Purchased, and its receipt is then consumed. The entry stays in
 * preferences until finishTransaction clears it, and until then buyProduct reports Verify instead
 * of starting a new flow. All state is static, so every instance shares it.
 */
package com.calvotor.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.calvotor.activity.observer.PurchaseObserver;
import com.calvotor.purchase.age_limit.AgeLimitDialogData;
import com.calvotor.purchase.age_limit.PickerDialog;
import com.calvotor.purchase.age_limit.util.PickerViewObserver;
import com.calvotor.purchase.billing.IabHelper;
import com.calvotor.purchase.billing.IabResult;
import com.calvotor.purchase.billing.Inventory;
import com.calvotor.purchase.billing.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * Its listeners are instance fields, but the fields they read and write are static, so callbacks
 * from any instance act on the same pending purchase.
 */
public class PurchasePlugin implements PickerViewObserver, PurchaseObserver {
	private static final String UNITY_DEBUG_TAG = "Unity";

	/**
	 * Overwritten by both constructors and by init; every dialog and every SharedPreferences
	 * lookup uses whichever Activity was stored last.
	 */
	private static Activity activity = null;
	private static IabHelper mHelper;
	/**
	 * Receives every UnitySendMessage call, so messages sent before init has set it go to a null
	 * object name.
	 */
	private static String mGameObject;
	/**
	 * mProductId, mSignedData and mSignature mirror the preference keys "productId", "signedData"
	 * and "signature", but they can drift apart: destroy clears only the fields, while a failed
	 * purchase that carries data sets the fields without writing the keys.
	 */
	private static String mSignedData;
	private static String mSignature;
	private static String mProductId;

	//ステータスコード一覧(購入)
	private static final String PAYMENT_TRANSACTION_PURCHASING   = "PaymentTransactionPurchasing";
	private static final String PAYMENT_TRANSACTION_VERIFY       = "PaymentTransactionVerify";
	private static final String PAYMENT_TRANSACTION_PURCHASED    = "PaymentTransactionPurchased";
	private static final String PAYMENT_TRANSACTION_FAILED       = "PaymentTransactionFailed";
	/**
	 * Sent only when onActivityPurchaseResult receives a null intent.
	 */
	private static final String PAYMENT_TRANSACTION_EXCPTION     = "PaymentTransactionException";
	
	/**
	 * Unity-side method names; each call passes one of the status strings below, or JSON, as its
	 * single string argument.
	 */
	private static final String delegatePaymentTransactionHandlerName = "OnPluginPaymentTransaction";//Unity側のハンドラー名
	private static final String delegateInputAgeLimitCompletedHandlerName = "OnPluginInputAgeLimitCompleted";//Unity側のハンドラー名
	private static final String delegateInputAgeLimitFailedHandlerName    = "OnPluginInputAgeLimitFailed";//Unity側のハンドラー名
	private static final String delegateConfrimAgeLimitHandlerName       = "OnPluginConfrimAgeLimit";//Unity側のハンドラー名
	
	/**
	 * The Retry and Cancel values go to the failed-input handler, and the OK and Cancel values go
	 * to the confirm handler.
	 */
	private static final String delegateInputAgeLimitFailedStatusRetry   = "InputAgeLimitRetry";
	private static final String delegateInputAgeLimitFailedStatusCancel  = "InputAgeLimitCancel";
	private static final String delegateConfrimAgeLimitStatusOK        = "ConfrimAgeLimitOK";
	private static final String delegateConfrimAgeLimitStatusCancel    = "ConfrimAgeLimitCancel";
	
    /**
     * Request code passed to launchPurchaseFlow and returned with the result that
     * onActivityPurchaseResult receives.
     */
    private static final int RC_REQUEST = 10001; // レスポンスコード(何でも良い)
    
	/**
	 * コンストラクタ
	 * 
	 */
	public PurchasePlugin() {
		// Uses Unity's current activity; init replaces it again with the same source.
		PurchasePlugin.activity = UnityPlayer.currentActivity;
	}

	/**
	 * コンストラクタ(Activity版)
	 * 
	 */
	public PurchasePlugin(Activity _activity) {
		PurchasePlugin.activity = _activity;
	}

	/**
	 * 初期化
	 * 
	 * @param gameObject ゲームオブジェクト名
	 */
	public void init(String gameObject) {		
		// Replaces any Activity given to the constructor, so dialogs and preferences always use
		// Unity's current activity after init.
		PurchasePlugin.activity = UnityPlayer.currentActivity;
		
		// Registers this instance as the activity's observer; onActivityPurchaseResult is the
		// PurchaseObserver callback.
		DcsUnityPlayerNativeActivity.getInstance().setIabHelperObserver(this);

		// ゲームオブジェクト名のストック
		mGameObject = new String(gameObject);

		// ストックしたトランザクションデータがあれば取得
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PurchasePlugin.activity);
		// Restores a purchase persisted before a restart, so the inventory query below can resume
		// consuming it by product id.
		mProductId  = sp.getString("productId", null);
		mSignedData = sp.getString("signedData", null);
		mSignature  = sp.getString("signature", null);

		// マーケット権利チェック処理 初期化
		mHelper = new IabHelper(PurchasePlugin.activity);
		mHelper.enableDebugLogging(true);
		// Setup finishes asynchronously; buyProduct called before it completes depends on
		// IabHelper's own state checks.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// mHelper can already be null here if onDestroy disposed it while setup was still
				// running.
				if (mHelper == null || !result.isSuccess()) {
					Log.e(UNITY_DEBUG_TAG, "Iab faild");
					return;
				}
				// The inventory query runs right after setup, so receipts left from an earlier
				// session get consumed.
				mHelper.queryInventoryAsync(mGotInventoryListener); // マーケットから権利確認処理実行(非同期実行)
			}
		});
	}
	
	/**
	 * OnDestroy
	 */
    public void onDestroy() {
    	// Disposes the helper and nulls it; later callbacks and onActivityPurchaseResult check for
    	// null, and buyProduct's catch turns the resulting exception into Failed.
    	if (mHelper != null) {
    		mHelper.dispose();
    		mHelper = null;
    	}	
    }

	/**
	 * 商材の購入
	 * 
	 * @param productId 商品id
	 */
	public void buyProduct(String productId) {
		Log.i(UNITY_DEBUG_TAG, "buyProduct:" + productId);
		// A persisted purchase that finishTransaction has not cleared blocks new purchases: Unity
		// gets Verify, and no purchase flow starts.
		if( getTransaction() != null ) {
			Log.i(UNITY_DEBUG_TAG, "remain tranzaction");
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_VERIFY);
			showTraceDialog("Test", "OnIabPurchaseFinishedListener: Verify");
		} else {
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_PURCHASING);
			showTraceDialog("Test", "OnIabPurchaseFinishedListener: Purchasing(" + productId + ")");
			// Stored before the flow starts so that the purchase listener can persist it under
			// "productId" and the inventory listener can find the matching purchase.
			mProductId = new String(productId);

			try {
				Log.i(UNITY_DEBUG_TAG, "launchPurchaseFlow");
                //購入開始
                String payload = "";
                // The developer payload is empty, so no extra data goes with the purchase.
                mHelper.launchPurchaseFlow(PurchasePlugin.activity, mProductId, RC_REQUEST,
                		mPurchaseFinishedListener, payload);
			} catch (Exception e) {
				Log.e(UNITY_DEBUG_TAG, "delegatePaymentTransactionHandlerName");
				UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_FAILED);
				showTraceDialog("Test", "OnIabPurchaseFinishedListener: Exception - " + e.toString());
			}
		}
	}
	
	/**
	 * 署名済みデータの取得
	 * 
	 * @return 署名済みデータ
	 */
	public String getSignedData() {
		return mSignedData;
	}

	/**
	 * 署名の取得
	 * 
	 * @return 署名
	 */
	public String getSignature() {
		return mSignature;
	}

	/**
	 * トランザクションチェック
	 */
	public String getTransaction() {
		// Reads the preferences again instead of the fields, so the answer reflects what a
		// successful purchase persisted.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PurchasePlugin.activity);
		String check_productId = sp.getString("productId", null);
		String check_signedData = sp.getString("signedData", null);
		String check_signature = sp.getString("signature", null);
		if( check_productId == null || check_signedData == null || check_signature == null ) {
			return null;
		}
		// The marker "1" only means the value is not null; it is returned only when all three keys
		// exist.
		return "1";		
	}

	/**
	 * トランザクション終了
	 */
	public void finishTransaction() {
		resetPurchaseData();
	}

	/**
	 * 購入データをクリア
	 * 
	 */
	private void resetPurchaseData(){
    	try {
    		Log.i(UNITY_DEBUG_TAG, "resetPurchaseData");
    		Log.i(UNITY_DEBUG_TAG, "mProductId:" + mProductId);
    		Log.i(UNITY_DEBUG_TAG, "mSignedData:" + mSignedData);
    		Log.i(UNITY_DEBUG_TAG, "mSignature:" + mSignature);
    		
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PurchasePlugin.activity);
			// Each removal is committed on its own; if one throws, the empty catch below ends the
			// method, later keys stay stored and the fields are not cleared.
			sp.edit().remove("productId").commit();
			sp.edit().remove("signedData").commit();
			sp.edit().remove("signature").commit();
			mProductId = null;
			mSignedData = null;
			mSignature = null;
			Log.i(UNITY_DEBUG_TAG, "resetPurchaseData Complete");
		} catch (Exception e) {
		}
    }
    
	/**
	 * 後片付け
	 */
	public void destroy() {
		// Clears only the in-memory copies; the persisted keys stay, so getTransaction and
		// buyProduct still see a pending transaction.
		mProductId = null;
		mSignedData = null;
		mSignature = null;
	}

	/**
	 * 権利確認終了イベント
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			showTraceDialog("Test", "QueryInventoryFinishedListener: start("+ result.isFailure() + ")");
			// A failed query ends here without any message to Unity.
			if (result.isFailure()) {
				Log.e(UNITY_DEBUG_TAG, "result faild");
				return;
			}
			Log.e(UNITY_DEBUG_TAG, "onQueryInventoryFinished");
			// With a known product id, only that product's purchase is consumed; if the inventory
			// has none, nothing happens and the method returns.
			if(mProductId != null) {
				Log.i(UNITY_DEBUG_TAG, "mProductId:" + mProductId);
				Purchase purchase_data = inventory.getPurchase(mProductId);
				if( purchase_data != null ){
					try {
						Log.i(UNITY_DEBUG_TAG, "mHelper.consumeAsync");
						showTraceDialog("Test", "QueryInventoryFinishedListener: consumeAsync - " + mProductId);
						// If consumeAsync throws, the persisted purchase is cleared, so buyProduct
						// will no longer report Verify for it.
						mHelper.consumeAsync(inventory.getPurchase(mProductId),	mConsumeFinishedListener);
					} catch (Exception e) {
						Log.e(UNITY_DEBUG_TAG, "onQueryInventoryFinished Exception");
						resetPurchaseData();
					}
				}
				return;
			}

			Log.i(UNITY_DEBUG_TAG, "mProductId is null");
			// Reached only when no product id is known: the stored purchase data is cleared first,
			// then an owned SKU is consumed.
			List<String> produt_id_list = inventory.getAllOwnedSkus();
			if(produt_id_list != null) {
				resetPurchaseData();
				for (String prodict_id : produt_id_list) {
					try {
						Log.i(UNITY_DEBUG_TAG, "mHelper.consumeAsync");
						showTraceDialog("Test", "QueryInventoryFinishedListener: consumeAsyncList - " + prodict_id);
						mHelper.consumeAsync(inventory.getPurchase(prodict_id),	mConsumeFinishedListener);
						// Stops after the first consumeAsync that does not throw, so each query
						// consumes at most one owned SKU; the consume callback then leads to
						// another inventory query.
						break;
					} catch (Exception e) {
						Log.e(UNITY_DEBUG_TAG, "onQueryInventoryFinished Exception");
					}
				}
				return;
			}
			Log.i(UNITY_DEBUG_TAG, "produt_id_list is null");
		}
	};

	/**
	 * 商品消費終了イベント.
	 */
	private IabHelper.OnConsumeFinishedListener	mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i(UNITY_DEBUG_TAG, "onConsumeFinished");
			showTraceDialog("Test", "OnConsumeFinishedListener: start");
			// Forwards the consumed purchase to the purchase listener with a new OK result instead
			// of the consume result. The success branch therefore runs again: it rewrites the
			// preferences, sends Purchased again and queries the inventory once more. The cycle
			// ends when a query finds no purchase for mProductId.
			if(mPurchaseFinishedListener != null){
				Log.i(UNITY_DEBUG_TAG, "onIabPurchaseFinished");
				mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
		}
	};

    /**
     * 購入終了イベント
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	Log.i(UNITY_DEBUG_TAG, "onIabPurchaseFinished");
        	showTraceDialog("Test", "OnIabPurchaseFinishedListener: start");
        	// A failure that still returns a purchase is reported as Verify; its data is kept in
        	// the fields but not written to preferences.
        	if (result.isFailure()) {
        		if(purchase != null) {
        			mSignedData = purchase.getOriginalJson();
        			mSignature = purchase.getSignature();
        			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_VERIFY);
        		} else {
        			showTraceDialog("Test", "OnIabPurchaseFinishedListener: Failed(" + result.isFailure() + ")");
        			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_FAILED);
        		}
        	} else {
				// The success path reads purchase without a null check, so a successful result
				// must carry a purchase.
				mSignedData = purchase.getOriginalJson();
				mSignature = purchase.getSignature();
				// Persisting before Unity is told Purchased means a restart after this point still
				// finds the transaction in init and getTransaction.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PurchasePlugin.activity);
				sp.edit().putString("productId", mProductId).commit();
				sp.edit().putString("signedData", mSignedData).commit();
				sp.edit().putString("signature", mSignature).commit();
        		// Unity is told Purchased before the receipt is consumed; the inventory query
        		// started next performs the consume.
        		UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_PURCHASED);
				showTraceDialog("Test", "OnIabPurchaseFinishedListener: Purchased");

        		// レシートの消費
        		mHelper.queryInventoryAsync(mGotInventoryListener);
        	}
        }
    };
    
	/**
	 * ActivityResult取得処理 PurchaseObserverインターフェイス
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	public void onActivityPurchaseResult(int requestCode, int resultCode, Intent intent) {
		// A null intent, which typically means the purchase screen returned no data, is reported
		// as Exception, and the helper is not called.
		showTraceDialog("Test", "onActivityResult: start");
		// intentがnullだった場合の処理 
		if(intent == null) {
			Log.i(UNITY_DEBUG_TAG, "purchase intent is null");
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_EXCPTION);
			return;
		}
		// If the helper is gone or does not handle this result, Unity gets Failed; when the helper
		// exists, the inventory is queried again so any completed purchase can still be consumed.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, intent)) {
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_FAILED);
			if (mHelper != null) {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		}
	}
	
	/**
	 * アラートダイアログの表示(年齢確認)
	 */
	private static AlertDialog mAgeInputDialog = null;

	public void showAlertConfrim(String title, String msg) {
		// Runs on the UI thread. The title and message are copied before being captured, so a null
		// title or message throws here, on the calling thread.
		final Activity dialogActivity = PurchasePlugin.activity;
		final String strTitle = new String( title );
		final String strMsg = new String( msg );
		
		dialogActivity.runOnUiThread(new Runnable() {
			public void run() {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogActivity);
				
				alertDialogBuilder.setTitle(strTitle);
				
				// ダイアログメッセージ
				alertDialogBuilder.setMessage(strMsg);
				
				// アラートダイアログのボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each way of closing the dialog sends exactly one confirm status and
						// clears mAgeInputDialog, so OnPuase does not report the dialog a second
						// time.
						UnityPlayer.UnitySendMessage(
								mGameObject,
								delegateConfrimAgeLimitHandlerName,
								delegateConfrimAgeLimitStatusOK);

						mAgeInputDialog = null;
					}
				});
				
				alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(
								mGameObject,
								delegateConfrimAgeLimitHandlerName,
								delegateConfrimAgeLimitStatusCancel);
						mAgeInputDialog = null;
					}
				});

				// Back and Search count as Cancel; returning false leaves the key to the dialog's
				// default handling, which lets the cancelable dialog close on Back.
				alertDialogBuilder.setOnKeyListener(
						new DialogInterface.OnKeyListener() {
		                    @Override
		                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
		                    	
		                    	switch (keyCode) {
		                    	case KeyEvent.KEYCODE_SEARCH:
		                    	case KeyEvent.KEYCODE_BACK:
		                    		UnityPlayer.UnitySendMessage(
											mGameObject,
											delegateConfrimAgeLimitHandlerName,
			                    			delegateConfrimAgeLimitStatusCancel);
			        		        mAgeInputDialog = null;
		                    		break;
		                    	default:
		                    		break;
		                    	}
		                    	
		                        return false;
		             	   }
		                });
				
				// ダイアログの設定
				alertDialogBuilder.setCancelable(true);
				
				// アラートダイアログの生成
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				
				// Stored after show so OnPuase can dismiss the dialog and send Cancel for it.
				mAgeInputDialog = alertDialog;
			}
		});
	}
	
	/**
	 * 年齢入力ピッカーの表示
	 */
	public void showPickerInput( String year, String month , boolean first_play){
		final Activity dialogActivity = PurchasePlugin.activity;
		// A null year or month is passed on as null instead of being copied.
		final String strYear = ( year != null ) ? new String( year ) : null;
		final String strMonth = ( month != null ) ? new String( month ) : null;
		final boolean boolFirst = first_play ;
		final PickerViewObserver plugin = this; 
		
		dialogActivity.runOnUiThread(new Runnable() {
			public void run() {

				PickerDialog picker = PickerDialog.getInstance();
		        picker.setActivity(dialogActivity);

				AgeLimitDialogData data = new AgeLimitDialogData(plugin);

				if( boolFirst == false ){
					//Unity側が保存している値でセットして開始
					int year_val = Integer.parseInt(strYear);
					int month_val = Integer.parseInt(strMonth);
					data.setUserData(year_val, month_val);
				}
		        picker.showAgeLimitDialog(data);
			}
		});
	}

	/**
	 * Holds the open retry/cancel dialog from showAlertSVError so OnPuase can dismiss it; each
	 * button and the Back or Search key set it back to null.
	 */
	private static AlertDialog mAgeInputFaildDialog = null;
	
	/**
	 * Works like showAlertConfrim, but Retry and Cancel are reported to the failed-input handler.
	 */
	public void showAlertSVError(String title ,String msg) {
		final Activity dialogActivity = PurchasePlugin.activity;
		final String strTitle = new String( title );
		final String strMsg = new String( msg );

		dialogActivity.runOnUiThread(new Runnable() {
			public void run() {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogActivity);
				
				alertDialogBuilder.setTitle(strTitle);
				
				// ダイアログメッセージ
				alertDialogBuilder.setMessage(strMsg);
				
				// アラートダイアログのボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
				alertDialogBuilder.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(
								mGameObject,
								delegateInputAgeLimitFailedHandlerName,
								delegateInputAgeLimitFailedStatusRetry);

						mAgeInputFaildDialog = null;
					}
				});
				
				alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(
								mGameObject,
								delegateInputAgeLimitFailedHandlerName,
								delegateInputAgeLimitFailedStatusCancel);
						mAgeInputFaildDialog = null;
					}
				});

				alertDialogBuilder.setOnKeyListener(
						new DialogInterface.OnKeyListener() {
		                    @Override
		                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
		                    	
		                    	switch (keyCode) {
		                    	case KeyEvent.KEYCODE_SEARCH:
		                    	case KeyEvent.KEYCODE_BACK:
		                    		UnityPlayer.UnitySendMessage(
											mGameObject,
											delegateInputAgeLimitFailedHandlerName,
			                    			delegateInputAgeLimitFailedStatusCancel);
			        		        mAgeInputFaildDialog = null;
		                    		break;
		                    	default:
		                    		break;
		                    	}
		                    	
		                        return false;
		             	   }
		                });
				
				// ダイアログの設定
				alertDialogBuilder.setCancelable(true);
				
				// アラートダイアログの生成
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				
				mAgeInputFaildDialog = alertDialog;
			}
		});
	}
	
	@Override
	public void OnInputAgeLimit( int status, String json_data ){
		// Maps the picker's status to Unity: 0 sends the JSON to the completed handler, 1 sends
		// Cancel, 2 sends Retry, and any other value sends nothing.
		switch(status){
		case 0 :
			UnityPlayer.UnitySendMessage( mGameObject, delegateInputAgeLimitCompletedHandlerName, json_data);
			break;
		case 1 :
			UnityPlayer.UnitySendMessage( mGameObject, delegateInputAgeLimitFailedHandlerName, delegateInputAgeLimitFailedStatusCancel);
			break;
		case 2 :
			UnityPlayer.UnitySendMessage( mGameObject, delegateInputAgeLimitFailedHandlerName, delegateInputAgeLimitFailedStatusRetry);
			break;
		default:
			break;
		}
	}
	
    /**
     * The body is empty, so every trace call in this class has no effect at run time.
     */
    private static void showTraceDialog(String title, String msg) {
    }
	
	/**
	 * デバッグ用表示
	 * 
	 * @param title
	 * @param msg
	 */
	public static void showSystemDialog(String title, String msg) {
		// A debug dialog whose OK button does nothing; unlike the age dialogs it is not tracked,
		// so OnPuase leaves it open.
		final Activity dialogActivity = PurchasePlugin.activity;
		final String strTitle = new String( title );
		final String strMsg = new String( msg );
		dialogActivity.runOnUiThread( new Runnable() {
			public void run() {
				
				// アラートダイアログのビルダークラスを生成します
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogActivity);
				
				// アラートダイアログのタイトルを設定します
				alertDialogBuilder.setTitle(strTitle);
				
				// アラートダイアログのメッセージを設定します
				alertDialogBuilder.setMessage(strMsg);
				
				// アラートダイアログのボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				// アラートダイアログのキャンセルが可能かどうかを設定します
				//
				// アラートダイアログがキャンセル可能な場合、ダイアログの外側の領域に触れるか
				// 端末のバックキーを押す事でキャンセルされます。
				// この場合は DialogInterface.OnCancelListener によって
				// キャンセル時の独自処理を記述する事が出来ます。
				alertDialogBuilder.setCancelable(true);
				
				// アラートダイアログの生成
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// アラートダイアログの表示
				alertDialog.show();
			}
		});
	}

	/**
	 * Called when the app pauses; dismiss does not run the button listeners, so each open dialog's
	 * Cancel is sent to Unity here before the dialog is dismissed.
	 */
	public static void OnPuase(){
		// 一時停止時は表示中のダイアログを閉じてキャンセルを通知する
		if ( mAgeInputDialog != null ){
			Log.i(UNITY_DEBUG_TAG,"Pause Error:" + mGameObject);
			UnityPlayer.UnitySendMessage(
					mGameObject,
					delegateConfrimAgeLimitHandlerName,
					delegateConfrimAgeLimitStatusCancel);

			mAgeInputDialog.dismiss();
	        mAgeInputDialog = null;
		}
		if ( mAgeInputFaildDialog != null ){
			Log.i(UNITY_DEBUG_TAG,"Pause Error2" + mGameObject);
			UnityPlayer.UnitySendMessage(
                    mGameObject,
                    delegateInputAgeLimitFailedHandlerName,
                    delegateInputAgeLimitFailedStatusCancel);
			
            mAgeInputFaildDialog.dismiss();
            mAgeInputFaildDialog = null;	
		}
		// The picker reports through its return value whether it was showing; only then does Unity
		// receive a failed-input Cancel.
		if ( PickerDialog.OnPause() == true ){
			UnityPlayer.UnitySendMessage(mGameObject, delegateInputAgeLimitFailedHandlerName, delegateInputAgeLimitFailedStatusCancel); 
		}
		
	}
}

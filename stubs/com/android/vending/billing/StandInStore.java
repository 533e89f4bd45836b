// Stand-in for the store's billing service, which is not rebuilt. It answers unpaid: billing is
// supported, but every buy answers that the buyer cancelled, so nothing is ever paid here.
// getPurchases lists what it holds as owned; consumePurchase removes an owned item by its token
// and refuses an unknown one. The host binds it for the action
// com.android.vending.billing.InAppBillingService.BIND.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInStore extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Owned items: sku to {purchase data JSON, signature}. */
    protected final Map<String, String[]> owned = new LinkedHashMap<>();

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (owned) {
            for (Map.Entry<String, String[]> item : owned.entrySet()) {
                skus.add(item.getKey());
                data.add(item.getValue()[0]);
                signatures.add(item.getValue()[1]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
                try {
                    if (new JSONObject(it.next()[0]).optString("purchaseToken").equals(purchaseToken)) {
                        it.remove();
                        return RESULT_OK;
                    }
                } catch (JSONException e) {
                    // Not a purchase that a token can name.
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}

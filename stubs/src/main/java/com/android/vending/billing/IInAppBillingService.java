// Stand-in for Play billing's AIDL IInAppBillingService (API 3), only the methods the game calls. Stub.standIn(context)
// is the binder a phone registers for the bind intent. It answers unpaid: no products priced, no purchases, and the
// BUY_INTENT's purchase screen tells the player the item is not for sale and returns no purchase; consume fails.
// Only tests may set Stub.testPaid and fill Stub.testPurchases.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /** Action of the BUY_INTENT's intent; extras sku, type, developerPayload. */
        public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
        /** Tests only: the purchase screen says nothing, getPurchases answers testPurchases, consume removes one. */
        public static boolean testPaid;
        /** Tests only: INAPP_PURCHASE_DATA JSON strings that getPurchases answers when testPaid ("autoRenewing":true for subs). */
        public static final ArrayList<String> testPurchases = new ArrayList<>();

        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() { return this; }

        public static IBinder standIn(final Context context) {
            return new Stub() {
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    Bundle b = response(0);
                    b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                    return b;
                }

                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                    System.out.println("Billing: getBuyIntent " + sku + (testPaid ? " (test: paid)" : " (not for sale)"));
                    if (!testPaid) new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,
                            "Google Play: the item you requested is not available for purchase", Toast.LENGTH_LONG).show());
                    Intent intent = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("type", type)
                            .putExtra("developerPayload", payload);
                    Bundle b = response(0);
                    b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    return b;
                }

                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle b = response(0);
                    ArrayList<String> data = new ArrayList<>();
                    if (testPaid) for (String p : testPurchases) if (p.contains("\"autoRenewing\":true") == type.equals("subs")) data.add(p);
                    b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                    return b;
                }

                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    return testPaid && testPurchases.removeIf(p -> p.contains('"' + purchaseToken + '"')) ? 0 : 8; // ITEM_NOT_OWNED
                }
            };
        }

        private static Bundle response(int code) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", code);
            return b;
        }
    }
}

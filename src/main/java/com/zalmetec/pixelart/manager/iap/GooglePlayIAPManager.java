/*
 * Runs in-app purchases through Google Play's In-app Billing AIDL service at API version 3. init
 * binds the service, and the connection is held in iapService until it drops. SKU queries run on a
 * new background thread, while purchases launch Play's buy flow and finish in onActivityResult,
 * which the hosting activity has to forward. One purchase is tracked at a time: the purchase
 * methods store the listener, a generated developer payload and a consumable flag in fields, and
 * onActivityResult reads them back. For consumables, a Firebase callable function can check the
 * order before the purchase is consumed and reported.
 */
package com.zalmetec.pixelart.manager.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.android.vending.billing.IInAppBillingService;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.zalmetec.pixelart.iap.IAPInitListener;
import com.zalmetec.pixelart.iap.IAPInterface;
import com.zalmetec.pixelart.iap.IAPPurchaseListener;
import com.zalmetec.pixelart.iap.IAPRestoreListener;
import com.zalmetec.pixelart.iap.IAPSKUQueryListener;
import com.zalmetec.pixelart.iap.ProductGO;
import com.zalmetec.pixelart.iap.PurchaseDataGO;
import com.zalmetec.pixelart.iap.SubscriptionGO;
import com.zalmetec.pixelart.listener.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayIAPManager implements ServiceConnection, IAPInterface
{
    /**
     * Null until onServiceConnected runs and again after a disconnect; the purchase methods check
     * it, while the query methods rely on a NullPointerException catch.
     */
    private IInAppBillingService iapService;

    /**
     * Tags the buy-flow launch so onActivityResult can ignore results meant for other requests.
     */
    private static final int REQUEST_CODE = 1001;

    private IAPInitListener initListener;

    /**
     * Payload sent with the last buy request; onActivityResult accepts a result only if its
     * developerPayload equals this string.
     */
    private String purchasePayload;

    private Json json;

    /**
     * Listener of the purchase in flight; a new purchase call replaces it, so only the latest
     * caller hears the result.
     */
    private IAPPurchaseListener iapPurchaseListener;

    private Activity activity;

    private FirebaseFunctions functions;

    /**
     * Chooses whether onActivityResult consumes the purchase (true) or just reports it (false).
     */
    private boolean purchaseConsumable;

    public GooglePlayIAPManager(Activity activity)
    {
        this.activity = activity;
        json = new Json();
    }

    @Override
    public void init(IAPInitListener initListener)
    {
        this.initListener = initListener;

        // setPackage makes the intent explicit to the Play Store app, which bindService requires
        // on newer Android versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        // Binding is asynchronous: iapService is not usable until onServiceConnected fires.
        activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        iapService = IInAppBillingService.Stub.asInterface(service);
        // initListener must be set, since init stores it before binding.
        initListener.connected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        iapService = null;
        initListener.disconnected();
    }

    public void destroy()
    {
        // Unbinds only once a connection has been set, because iapService is assigned only in
        // onServiceConnected.
        if (iapService != null)
        {
            activity.unbindService(this);
        }
    }

    @Override
    public void querySkus(final Array<String> skuList, final IAPSKUQueryListener listener)
    {
        // getSkuDetails is a blocking IPC call, so it runs off the caller's thread; the listener
        // is therefore called on this background thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle querySkus = new Bundle();
                ArrayList<String> skuArray = new ArrayList<String>();

                // Copies the libGDX Array into the ArrayList type that Bundle.putStringArrayList
                // needs.
                for (int i = 0; i < skuList.size; i++)
                {
                    skuArray.add(skuList.get(i));
                }

                querySkus.putStringArrayList("ITEM_ID_LIST", skuArray);

                try
                {
                    // Type "inapp" asks for one-time products; 0 in RESPONSE_CODE is the billing
                    // API's OK result.
                    Bundle skuDetails = iapService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");

                    if (response == 0)
                    {
                        // Process the result
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        Array<ProductGO> products = new Array<>();

                        for (int i = 0; i < responseList.size(); i++)
                        {
                            // Each entry is a JSON string parsed into a ProductGO with libGDX
                            // Json, so its fields must match the JSON keys.
                            ProductGO p = json.fromJson(ProductGO.class, responseList.get(i));
                            products.add(p);
                        }

                        listener.queryOk(products);
                    } else
                    {
                        listener.queryError();
                    }

                } catch (RemoteException re)
                {
                    // An unbound service (iapService null) or a missing DETAILS_LIST shows up as a
                    // NullPointerException and is reported as a query error too.
                    listener.queryError();
                } catch (NullPointerException n)
                {
                    listener.queryError();
                }
            }
        }).start();
    }

    @Override
    public void querySubscriptionsSkus(final Array<String> skuList, final IAPSKUQueryListener listener)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle querySkus = new Bundle();
                ArrayList<String> skuArray = new ArrayList<String>();

                for (int i = 0; i < skuList.size; i++)
                {
                    skuArray.add(skuList.get(i));
                }

                querySkus.putStringArrayList("ITEM_ID_LIST", skuArray);

                try
                {
                    // Same as querySkus but for type "subs", with the results parsed as
                    // SubscriptionGO and delivered through subscriptionQueryOk.
                    Bundle skuDetails = iapService.getSkuDetails(3, activity.getPackageName(), "subs", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");

                    if (response == 0)
                    {
                        // Process the result
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        Array<SubscriptionGO> products = new Array<>();

                        for (int i = 0; i < responseList.size(); i++)
                        {
                            SubscriptionGO p = json.fromJson(SubscriptionGO.class, responseList.get(i));
                            products.add(p);
                        }

                        listener.subscriptionQueryOk(products);
                    } else
                    {
                        listener.queryError();
                    }

                } catch (RemoteException re)
                {
                    listener.queryError();
                } catch (NullPointerException n)
                {
                    listener.queryError();
                }
            }
        }).start();
    }

    @Override
    public void purchaseConsumable(String sku, IAPPurchaseListener iapPurchaseListener)
    {
        // When not connected, it starts a rebind with the stored initListener and fails this
        // attempt at once; the caller has to retry after reconnection.
        if (iapService == null)
        {
            System.out.println("RECONNECTING GOOGLE PLAY IAP MANAGER");
            init(initListener);
            iapPurchaseListener.purchaseError();
        } else
        {
            try
            {
                this.iapPurchaseListener = iapPurchaseListener;
                purchaseConsumable = true;

                // Unique per attempt thanks to the timestamp, for example "coins-pkg-12345";
                // onActivityResult compares it with the payload Play returns.
                purchasePayload = sku + "-" + activity.getPackageName() + "-" + System.currentTimeMillis();

                Bundle buyIntentBundle = iapService.getBuyIntent(3, activity.getPackageName(), sku, "inapp", purchasePayload);
                // If Play gives no BUY_INTENT, getIntentSender throws a NullPointerException here,
                // which is caught below and reported as purchaseError.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // The result comes back through the activity's onActivityResult with REQUEST_CODE,
                // so this listener is only notified from there.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

            } catch (RemoteException remoteException)
            {
                remoteException.printStackTrace();
                iapPurchaseListener.purchaseError();
            } catch (IntentSender.SendIntentException sendIntentException)
            {
                sendIntentException.printStackTrace();
                iapPurchaseListener.purchaseError();
            } catch (NullPointerException n)
            {
                n.printStackTrace();
                iapPurchaseListener.purchaseError();
            }
        }
    }

    /**
     * Same flow as purchaseConsumable, but the result is reported without consuming.
     */
    @Override
    public void purchaseNonConsumable(String sku, IAPPurchaseListener iapPurchaseListener)
    {
        if (iapService == null)
        {
            System.out.println("RECONNECTING GOOGLE PLAY IAP MANAGER");
            init(initListener);
            iapPurchaseListener.purchaseError();
        } else
        {
            try
            {
                this.iapPurchaseListener = iapPurchaseListener;
                // false makes onActivityResult report the purchase without validating or consuming
                // it.
                purchaseConsumable = false;

                purchasePayload = sku + "-" + activity.getPackageName() + "-" + System.currentTimeMillis();

                Bundle buyIntentBundle = iapService.getBuyIntent(3, activity.getPackageName(), sku, "inapp", purchasePayload);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // With no BUY_INTENT, the SKU is reported as purchased without showing any
                // purchase screen.
                if( pendingIntent == null)
                {
                    this.iapPurchaseListener.purchaseOk(sku);
                }else
                {
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                }

            } catch (RemoteException remoteException)
            {
                remoteException.printStackTrace();
                iapPurchaseListener.purchaseError();
            } catch (IntentSender.SendIntentException sendIntentException)
            {
                sendIntentException.printStackTrace();
                iapPurchaseListener.purchaseError();
            } catch (NullPointerException n)
            {
                n.printStackTrace();
                iapPurchaseListener.purchaseError();
            }
        }
    }

    /**
     * Same as purchaseNonConsumable but requests a "subs" buy intent, so the subscription is
     * reported and never consumed.
     */
    @Override
    public void purchaseSubscription(String sku, IAPPurchaseListener iapPurchaseListener)
    {
        if (iapService == null)
        {
            System.out.println("RECONNECTING GOOGLE PLAY IAP MANAGER");
            init(initListener);
            iapPurchaseListener.purchaseError();
        } else
        {
            try
            {
                this.iapPurchaseListener = iapPurchaseListener;
                purchaseConsumable = false;

                purchasePayload = sku + "-" + activity.getPackageName() + "-" + System.currentTimeMillis();

                Bundle buyIntentBundle = iapService.getBuyIntent(3, activity.getPackageName(), sku, "subs", purchasePayload);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                if( pendingIntent == null)
                {
                    this.iapPurchaseListener.purchaseOk(sku);
                }else
                {
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(),
                            Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                }

            } catch (RemoteException remoteException)
            {
                remoteException.printStackTrace();
                iapPurchaseListener.purchaseError();
            } catch (IntentSender.SendIntentException sendIntentException)
            {
                sendIntentException.printStackTrace();
                iapPurchaseListener.purchaseError();
            } catch (NullPointerException n)
            {
                n.printStackTrace();
                iapPurchaseListener.purchaseError();
            }
        }
    }

    @Override
    public Array<PurchaseDataGO> getSubscriptions()
    {
        try
        {
            // Synchronous IPC, so the service has to be bound. A null continuation token asks for
            // the first page of owned subscriptions.
            Bundle ownedItems = iapService.getPurchases(3, activity.getPackageName(), "subs", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == 0)
            {
                // Each element is the purchase JSON for one owned subscription, parsed into
                // PurchaseDataGO.
                List<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                Array<PurchaseDataGO> list = new Array<PurchaseDataGO>();

                for (int i = 0; i < ownedSkus.size(); i++)
                {
                    PurchaseDataGO purchase = json.fromJson(PurchaseDataGO.class, ownedSkus.get(i));
                    list.add(purchase);
                }

                return list;
            } else
            {
                System.out.println(":::::::: cannot get subs details!");
                // Null means the request failed, not that there are no subscriptions; an empty
                // Array means none are owned.
                return null;
            }

        } catch (RemoteException e)
        {
            System.out.println(":::::::: cannot get subs details!");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Must be called by the hosting activity with its own result arguments. If there is no
     * INAPP_PURCHASE_DATA extra, it returns without notifying the listener.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == REQUEST_CODE)
        {
            if (data != null && data.hasExtra("INAPP_PURCHASE_DATA"))
            {
                final String response = data.getStringExtra("INAPP_PURCHASE_DATA");

                if (resultCode == Activity.RESULT_OK)
                {
                    // Parses Play's purchase JSON. Its developerPayload and orderId drive the
                    // branches below, together with the purchasePayload and purchaseConsumable
                    // fields set when the flow started.
                    final PurchaseDataGO purchaseDataGO = json.fromJson(PurchaseDataGO.class, response);

                    //purchase is without developer id?
                    if (purchaseDataGO.developerPayload == null && purchaseDataGO.orderId == null)
                    {
                        //try to consume
                        System.out.println("WITHOUT DEVELOPER PAYLOAD! IS A PROMOCODE ");

                        //consumable?
                        if (purchaseConsumable)
                        {
                            //is consumable
                            try
                            {
                                // Consumes by purchase token right away, skipping payload and
                                // order checks, then returns so the checks below do not run. For
                                // non-consumables the code continues below, where the null payload
                                // ends in purchaseError.
                                final int consumed = iapService.consumePurchase(3, activity.getPackageName(), purchaseDataGO.purchaseToken);

                                if (consumed == 0)
                                {
                                    iapPurchaseListener.purchaseOk(purchaseDataGO.productId);
                                } else
                                {
                                    System.out.println("RESPONSE CODE IS " + consumed);
                                    iapPurchaseListener.purchaseError();
                                }

                                return;
                            } catch (RemoteException e)
                            {
                                e.printStackTrace();
                                iapPurchaseListener.purchaseError();
                            }
                        }
                    }

                    //validate!
                    if (purchaseDataGO.developerPayload == null)
                    {
                        System.out.println("DEVELOPER PAYLOAD IS NULL");
                        iapPurchaseListener.purchaseError();
                    } else if (purchaseDataGO.developerPayload.equals(purchasePayload))
                    {
                        //is consumable?
                        if (purchaseConsumable)
                        {
                            //is consumable
                            validatePurchase(purchaseDataGO.orderId, purchaseDataGO.productId, new Callback() {
                                @Override
                                public void onVerified(boolean orderVerified)
                                {
                                    //result ok?
                                    if( orderVerified)
                                    {
                                        try
                                        {
                                            //do consume by orderID
                                            Array<PurchaseDataGO> history = getPurchases();

                                            if( history != null)
                                            {
                                                //GET ORDER
                                                boolean foundOrder = false;

                                                for( PurchaseDataGO purchase : history)
                                                {
                                                    // Consumes only when the returned orderId appears in
                                                    // the owned list, so an order Play does not list as
                                                    // owned ends in purchaseError.
                                                    if( purchase.orderId.equals(purchaseDataGO.orderId))
                                                    {
                                                        //same order
                                                        final int consumed = iapService.consumePurchase(3, activity.getPackageName(), purchaseDataGO.purchaseToken);

                                                        if (consumed == 0)
                                                        {
                                                            iapPurchaseListener.purchaseOk(purchaseDataGO.productId);
                                                        } else
                                                        {
                                                            System.out.println("RESPONSE CODE IS " + consumed);
                                                            iapPurchaseListener.purchaseError();
                                                        }

                                                        foundOrder = true;
                                                        break;
                                                    }
                                                }

                                                if( !foundOrder)
                                                {
                                                    System.out.println("ORDERID NOT IN HISTORY");
                                                    iapPurchaseListener.purchaseError();
                                                }
                                            }else
                                            {
                                                // If the owned purchases could not be read, it falls
                                                // back to consuming the token directly.
                                                final int consumed = iapService.consumePurchase(3, activity.getPackageName(), purchaseDataGO.purchaseToken);

                                                if (consumed == 0)
                                                {
                                                    iapPurchaseListener.purchaseOk(purchaseDataGO.productId);
                                                } else
                                                {
                                                    System.out.println("RESPONSE CODE IS " + consumed);
                                                    iapPurchaseListener.purchaseError();
                                                }
                                            }

                                        }catch (RemoteException e)
                                        {
                                            e.printStackTrace();
                                            iapPurchaseListener.purchaseError();
                                        }
                                    }else{
                                        System.out.println("ORDER ID NOT VERIFIED IN FUNCTION");
                                        iapPurchaseListener.purchaseError();
                                    }
                                }});
                        } else
                        {
                            // Non-consumables with a matching payload are reported straight away,
                            // with no function check.
                            iapPurchaseListener.purchaseOk(purchaseDataGO.productId);
                        }
                    } else
                    {
                        System.out.println("DEVELOPER ID NOT EQUALS");
                        iapPurchaseListener.purchaseError();
                    }
                } else
                {
                    // A non-OK result code, for example when the user cancels, is reported as an
                    // error.
                    System.out.println("ACTIVITY RESULT ERROR");
                    iapPurchaseListener.purchaseError();
                }
            }
        }
    }

    /**
     * Calls back true or false exactly once per call.
     */
    private void validatePurchase(String orderId, String productId, final Callback callback)
    {
        System.out.println("validating order [" + orderId + "], product [" + productId + "]");

        // If no FirebaseFunctions instance has been set through setFunctionsManager, every order
        // counts as verified.
        if( functions == null)
        {
            callback.onVerified(true);
            return;
        }

        // Arguments for the callable function: "order" and "product" keys.
        Map<String, Object> data = new HashMap<>();
        data.put("order", orderId);
        data.put("product", productId);

        // Calls the "purchaseValidation" callable and turns its returned data into a String; a
        // failed task makes getResult throw, so the failure reaches onComplete as an unsuccessful
        // task.
        functions.getHttpsCallable("purchaseValidation").call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>()
                {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData().toString();
                        return result;
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<String>()
                {
                    @Override
                    public void onComplete(@NonNull Task<String> task)
                    {
                        if (task.isSuccessful())
                        {
                            System.out.println("function task completed: " + task.getResult());

                            if( task.getResult() != null)
                            {
                                // Only the exact string "ok" counts as verified; any other value,
                                // such as "OK" or "fail", gives false.
                                callback.onVerified(task.getResult().equals("ok"));
                            }else
                            {
                                callback.onVerified(false);
                            }
                        }else
                        {
                            System.out.println("function task not successful");

                            Exception e = task.getException();
                            if (e instanceof FirebaseFunctionsException)
                            {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                System.out.println("error: " + ffe);
                            }else
                            {
                                System.out.println("error: " + e);
                            }

                            // Any failure of the call, whether a function error or a network
                            // problem, is treated as not verified.
                            callback.onVerified(false);
                        }
                    }
                });
    }

    @Override
    public void restorePurchases(IAPRestoreListener iapRestoreListener)
    {
    }

    @Override
    public Array<PurchaseDataGO> getPurchases()
    {
        try
        {
            // Synchronous IPC for owned one-time ("inapp") purchases; the service has to be bound.
            // A null continuation token asks for the first page of results.
            Bundle ownedItems = iapService.getPurchases(3, activity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == 0)
            {
                List<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                Array<PurchaseDataGO> list = new Array<PurchaseDataGO>();

                for (int i = 0; i < ownedSkus.size(); i++)
                {
                    PurchaseDataGO purchase = json.fromJson(PurchaseDataGO.class, ownedSkus.get(i));
                    list.add(purchase);
                }

                return list;
            } else
            {
                // Null signals a failed query; onActivityResult then consumes without the history
                // check.
                return null;
            }

        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean consumeProduct(PurchaseDataGO purchaseDataGO)
    {
        try
        {
            // The purchase token from the owned-purchase JSON identifies what to consume; a
            // consumed item no longer appears in getPurchases.
            final int result = iapService.consumePurchase(3, activity.getPackageName(), purchaseDataGO.purchaseToken);

            // True only for response code 0; a RemoteException gives false.
            return result == 0;
        } catch (RemoteException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns on server-side order checks in validatePurchase; until it is called, consumable orders
     * are accepted without a check.
     */
    public void setFunctionsManager(FirebaseFunctions functions)
    {
        this.functions = functions;
    }
}

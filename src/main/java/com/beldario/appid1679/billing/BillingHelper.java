/*
 * Wraps the in-app billing service for a single product. The constructor binds the service, and
 * the connection callbacks keep billingService set while it is connected and null after a
 * disconnect. queryPurchases reads owned items and copies ownership into the premium field and the
 * offline_map_access preference as 1 or 0. startBuyTask asks for a buy intent on a background
 * thread and launches it with request code 1001, and the hosting activity must pass that result to
 * handlePurchaseResult. Dialogs report each outcome; startBuyTask casts context to Activity, and
 * when finishOnError is set the dialogs' OK buttons and the buy dialog's cancel button finish that
 * activity.
 */
package com.beldario.appid1679.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

    Context context;
    /**
     * When true, confirming a result dialog or cancelling the buy dialog closes the hosting
     * activity; BillingActivity passes true.
     */
    boolean finishOnError = false;
    final String logTag = "BillingHelper";
    /**
     * The SKU requested in startBuyTask and matched against both purchase data and owned items.
     */
    String productId = "offline_map_access1679";
    MyPreferencesManager preferences;
    /**
     * In-memory ownership flag that starts false and is set only by queryPurchases and a
     * successful handlePurchaseResult, so it can lag behind the stored preference until the
     * delayed query runs.
     */
    boolean premium = false;

    /**
     * Null until onServiceConnected runs and again after a disconnect; queryPurchases does nothing
     * while it is null, and BillingActivity unbinds only when it is non-null.
     */
    public IInAppBillingService billingService;
    /**
     * Instance initializer, which runs before the constructor body, so serviceConnection already
     * exists when the constructor passes it to bindService.
     */
    public ServiceConnection serviceConnection; {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Get the Binder back from the service
                billingService = IInAppBillingService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

        };
    }

    public BillingHelper(Context context, boolean finishOnError) {
        this.context = context;
        this.finishOnError = finishOnError;
        preferences = new MyPreferencesManager(context);

        // setPackage restricts the bind action to the store package. bindService returns at once,
        // and billingService is filled in later by onServiceConnected.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    final void showAlreadyPremium() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.you_already_premium));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (finishOnError) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    final void showBillingError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Billing error!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (finishOnError) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    public void showBuyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String text = context.getString(R.string.but_premium_you_will_get);
        // Appends the localized offline map label in lower case when shouldAppendMapName holds;
        // the text always ends with a period.
        if (shouldAppendMapName()) {
            text = text + ", " + context.getString(R.string.map_offline_map).toLowerCase();
        }
        text = text + ".";
        builder.setMessage(text);
        builder.setPositiveButton(context.getString(R.string.buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Uses the cached premium flag rather than querying the service again.
                if (premium) {
                    showAlreadyPremium();
                } else {
                    startBuyTask();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (finishOnError) {
                    ((Activity) context).finish();
                }
            }
        });
        // Not cancelable, so the user must pick buy or cancel; with finishOnError, cancel closes
        // the activity.
        builder.setCancelable(false);
        builder.show();
    }

    public void handlePurchaseResult(int resultCode, Intent data) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Log.d(logTag, "resultCode= " + resultCode);
        Log.d(logTag, "purchaseData= " + purchaseData);

        // -1 is Activity.RESULT_OK; a cancelled purchase or missing purchase data shows the
        // billing error dialog.
        if (resultCode == -1 && purchaseData != null) {
            try {
                JSONObject jo = new JSONObject(purchaseData);
                Log.d(logTag, "jo= " + jo);
                // getString throws JSONException when productId is absent, and the catch below
                // turns that into the error dialog.
                String sku = jo.getString("productId");
                Log.d(logTag, "sku= " + sku);

                if (sku != null && sku.equals(productId)) {
                    // Writes 1 to the same offline_map_access key that queryPurchases keeps,
                    // before the success dialog is shown.
                    preferences.saveIntPreferences("offline_map_access", 1);
                    premium = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.now_you_have_premium));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (finishOnError) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                    builder.show();
                } else {
                    showBillingError();
                }

            } catch (JSONException e) {
                showBillingError();
            }
        } else {
            showBillingError();
        }
    }

    /**
     * Synchronously asks the service for owned inapp items (API version 3, no continuation token)
     * and returns the resulting premium state. If billingService is null, the response code is
     * non-zero, or a RemoteException occurs, nothing is written and the previous premium value is
     * returned. The given dialog, if showing, is dismissed only when the product is found.
     */
    public boolean queryPurchases(AlertDialog dialog) {
        try {
            if (billingService != null) {
                Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
                Log.d(logTag, "ownedItems= " + ownedItems);
                int response = ownedItems.getInt("RESPONSE_CODE");

                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // Walks the data list's indices and reads the SKU list at the same index, so
                    // both lists are taken as parallel; with two owned items whose second SKU
                    // equals productId, the loop saves 1 and returns true at index 1.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        Log.d(logTag, "sku= " + sku);

                        if (sku != null && sku.equals(productId)) {
                            preferences.saveIntPreferences("offline_map_access", 1);
                            premium = true;
                            Log.d(logTag, "User is premium");
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            return premium;
                        }
                    }
                    // Reached only when the call succeeded and no owned SKU matched, so an empty
                    // owned list writes 0 and clears premium.
                    Log.d(logTag, "User isn't premium");
                    preferences.saveIntPreferences("offline_map_access", 0);
                    premium = false;
                }
            }
        } catch (RemoteException e) {

        }
        return premium;
    }

    public void buyOrShowPremium() {
        if (premium) {
            showAlreadyPremium();
        } else {
            startBuyTask();
        }
    }

    /**
     * True when is_offline_map_paid is anything but "0" and the device language differs from
     * start_default_language. For example, paid "1", default "en" and device "de" appends the map
     * name, while device "en" does not.
     */
    public boolean shouldAppendMapName() {
        String offlineMapIsPaidString = preferences.loadStringPreferences("is_offline_map_paid");
        String defaultLanguage = preferences.loadStringPreferences("start_default_language");
        String appLanguage = Locale.getDefault().getLanguage();
        if (!offlineMapIsPaidString.equals("0") && !defaultLanguage.equals(appLanguage)) {
            return true;
        }
        return false;
    }

    /**
     * Runs queryPurchases on the calling thread's looper after 1000 ms, giving the asynchronous
     * bind time to set billingService; if the service is still unbound by then, the query does
     * nothing.
     */
    public void scheduleQueryPurchases() {
        Log.d(logTag, "makeNetworkQuery");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryPurchases(null);
            }
        }, 1000);
    }

    public void startBuyTask() {
        AsyncTask<Void, Void, Integer> buyTask = new AsyncTask<Void, Void, Integer>() {

            // Result codes that doInBackground hands to onPostExecute.
            private int resultError = 0;
            private int resultSuccess = 1;
            private int resultAlreadyOwned = 2;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // Requests a buy intent for productId as an inapp item with a fixed developer
                    // payload string.
                    Bundle buyIntentBundle = billingService.getBuyIntent(3, context.getPackageName(), productId, "inapp",
                            "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    // Response 0 means a buy intent was issued, 7 is treated as already owned, and
                    // any other code is an error.
                    if (response == 0) {
                        // The pending intent opens the store purchase screen with request code
                        // 1001 and zero flags, so its result comes back through the activity's
                        // onActivityResult.
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                            Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
                        return resultSuccess;
                    } else if (response == 7) {
                        return resultAlreadyOwned;
                    } else {
                        return resultError;
                    }
                } catch (RemoteException e) {
                    Log.d(logTag, "RemoteException");
                    return resultError;
                } catch (IntentSender.SendIntentException e) {
                    Log.d(logTag, "SendIntentException");
                    return resultError;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the main thread. An error shows the billing error dialog and already
                // owned shows the premium dialog, while success waits for onActivityResult.
                if (result == resultSuccess) {
                    Log.d(logTag, "Billing is success");
                } else if (result == resultError) {
                    showBillingError();
                } else {
                    showAlreadyPremium();
                }
            }
        };

        // From API 11 plain execute runs tasks one at a time, so the thread pool executor lets
        // this task start without waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= 11) {
            buyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            buyTask.execute(new Void[0]);
        }
    }

}

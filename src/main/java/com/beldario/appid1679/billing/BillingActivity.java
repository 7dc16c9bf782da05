/*
 * Runs the purchase flow for offline map access. On creation it logs an analytics event, builds a
 * BillingHelper that binds the billing service, schedules an ownership check and shows the buy
 * dialog. The purchase screen's result is handed back to the helper, and the service binding is
 * released when the activity is destroyed.
 */
package com.beldario.appid1679.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.helper.MyPreferencesManager;

public class BillingActivity extends Activity {

    private final String tag = "BillingActivity";

    private EasyTracker tracker;
    private MyPreferencesManager preferences;
    BillingHelper helper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code that startBuyTask passes to startIntentSenderForResult, so only
        // the purchase screen's result reaches the helper.
        if (requestCode == 1001) {
            helper.handlePurchaseResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(this);
        preferences = new MyPreferencesManager(BillingActivity.this);
        tracker.send(MapBuilder.createEvent("billing activity", "loads", "loads", null).build());

        helper = new BillingHelper(BillingActivity.this, true);
        helper.scheduleQueryPurchases();
        helper.showBuyDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper.billingService != null) {
            unbindService(helper.serviceConnection);
        }
    }
}

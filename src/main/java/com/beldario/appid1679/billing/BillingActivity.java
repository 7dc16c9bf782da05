package com.beldario.appid1679.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1679.helper.MyPreferencesManager;

public class BillingActivity extends Activity {

    private final String tag = "BillingActivity";

    private o billingClient;
    private MyPreferencesManager preferences;
    BillingHelper helper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            helper.handlePurchaseResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingClient = o.a((Context) this);
        preferences = new MyPreferencesManager(BillingActivity.this);
        billingClient.a(ak.a("billing activity", "loads", "loads", null).a());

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

/*
 * Answers the billing service calls as a store in which the offline map product is already owned.
 * getPurchases returns success with one purchase, and getBuyIntent refuses any new purchase with a
 * response code.
 */
package com.beldario.appid1679.billing;

import android.os.Bundle;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.Collections;

/** The tests' own store in which the offline map was bought (the billing stand-in only answers unpaid). */
public class PaidStore extends IInAppBillingService.Stub {
  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
    Bundle result = new Bundle();
    // Code 0 is success; the three lists that follow are parallel, with the single purchase at
    // index 0 of each.
    result.putInt("RESPONSE_CODE", 0);
    result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList("offline_map_access1679")));
    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList("{\"productId\":\"offline_map_access1679\"}")));
    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("")));
    return result;
  }

  /** 7: ITEM_ALREADY_OWNED. */
  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
    Bundle result = new Bundle();
    result.putInt("RESPONSE_CODE", 7);
    return result;
  }
}

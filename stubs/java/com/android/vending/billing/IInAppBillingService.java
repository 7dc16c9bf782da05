// Stand-in for the Play Store in-app billing service interface (AIDL, version 3; not served).
// It answers as a store where nothing was bought and nothing can be bought: getPurchases lists
// nothing, getBuyIntent gives no buy intent.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
      throws RemoteException;

  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
      throws RemoteException;

  abstract class Stub extends Binder implements IInAppBillingService {
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /** A Stub passed in is used as it is; any other binder gets the stand-in store. */
    public static IInAppBillingService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IInAppBillingService) {
        return (IInAppBillingService) local;
      }
      return new Stub() {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
          Bundle result = new Bundle();
          result.putInt("RESPONSE_CODE", 0);
          result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
          result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
          result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
          return result;
        }

        /** 3 (BILLING_UNAVAILABLE): no store to pay in. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
          Bundle result = new Bundle();
          result.putInt("RESPONSE_CODE", 3);
          return result;
        }
      };
    }
  }
}

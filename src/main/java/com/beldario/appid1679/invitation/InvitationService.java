/*
 * Fetches new offers for the categories the user enabled and stores them. onHandleIntent returns
 * early when the invitation switch is off or no category is on. Otherwise it builds a
 * comma-separated category list, GETs the offers from the app's server and parses the body as a
 * JSON array. saveNew inserts only offers whose coupon_id is not stored yet. notifyUser posts one
 * notification with that count when at least one offer was added.
 */
package com.beldario.appid1679.invitation;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.CouponTable;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.util.Locale;

/**
 * Started by the daily alarm: fetches the offers of the categories the user chose, keeps the new
 * ones in coupons and tells the user about them.
 */
public class InvitationService extends IntentService {
  /**
   * Each name is also a preference key suffix, e.g. "invitation_cars", and the value sent in the
   * categories parameter.
   */
  static final String[] CATEGORIES = {"cars", "events", "medicine", "travels", "finance", "animals",
      "cinema", "tourism", "clothes", "food", "beauty"};

  public InvitationService() {
    super("InvitationService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    MyPreferencesManager preferences = new MyPreferencesManager(this);
    if (!preferences.loadBooleanPreferences("invitation_switch")) return;
    StringBuilder categories = new StringBuilder();
    for (String category : CATEGORIES) {
      if (preferences.loadBooleanPreferences("invitation_" + category)) {
        // The comma goes only between names: with cars and food on, the value is "cars,food".
        categories.append(categories.length() > 0 ? "," : "").append(category);
      }
    }
    // When no category is chosen, no request is made at all.
    if (categories.length() == 0) return;
    String url = Settings.MAIN_URL2 + "/api.php?action=getCoupons&lang=" + Locale.getDefault().getLanguage()
        + "&appId=" + new Settings().getAppId(this) + "&categories=" + categories;
    try {
      Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
      // An unsuccessful status stores nothing and notifies nothing.
      if (response.isSuccessful()) {
        int added = saveNew((JSONArray) new JSONParser().parse(response.body().string()));
        if (added > 0) notifyUser(added);
      }
    } catch (IOException | ParseException e) {
      // Network and parse errors are only logged; nothing is stored.
      Log.d("InvitationService", "offers not loaded: " + e);
    }
  }

  /** Inserts the offers whose coupon_id is not stored yet; missing fields are stored empty. */
  private int saveNew(JSONArray offers) {
    CouponTable coupons = new CouponTable(this);
    coupons.isTableExists();
    int added = 0;
    for (Object item : offers) {
      JSONObject offer = (JSONObject) item;
      // The id is compared as text, e.g. the number 12 is looked up as "12".
      String couponId = String.valueOf(offer.get("coupon_id"));
      // One query per offer, and an existing row skips the offer. A duplicate within the same
      // answer is skipped too, because its first copy is already inserted.
      if (coupons.select(new String[]{"_id"}, "coupon_id=?", new String[]{couponId}).size() > 0) continue;
      ContentValues values = new ContentValues();
      // Copies every column except _id from the offer key of the same name, so the JSON keys have
      // to match the column names.
      for (String column : coupons.ALL_COLUMNS) {
        if (!column.equals("_id")) values.put(column, offer.get(column) == null ? "" : offer.get(column).toString());
      }
      // New offers start as not favourite and are dated in seconds since the epoch; these values
      // override any such fields in the answer.
      values.put("is_favorite", 0);
      values.put("coupon_add_date", System.currentTimeMillis() / 1000);
      // Only inserts that do not return -1 are counted.
      if (coupons.insert(values) != -1) added++;
    }
    coupons.closeDatabase();
    return added;
  }

  private void notifyUser(int count) {
    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Channels exist only from Android O on. Creating a channel with an existing id is allowed,
      // so this can run every time.
      manager.createNotificationChannel(new NotificationChannel("offers", getString(R.string.offers), NotificationManager.IMPORTANCE_DEFAULT));
    }
    // A fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent that opens the
    // offers screen.
    PendingIntent open = PendingIntent.getActivity(this, 3444, new Intent(this, InvitationMapActivity.class),
        PendingIntent.FLAG_UPDATE_CURRENT);
    // The fixed notification id makes each new offers notification replace the previous one
    // instead of stacking, and auto-cancel removes it once tapped.
    manager.notify(45323, new NotificationCompat.Builder(this, "offers")
        .setSmallIcon(android.R.drawable.ic_popup_reminder)
        .setContentTitle(getString(R.string.offers))
        .setContentText(getString(R.string.invitation_new_offers, count))
        .setContentIntent(open)
        .setAutoCancel(true)
        .build());
  }
}

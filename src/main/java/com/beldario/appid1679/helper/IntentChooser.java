/*
 * Turns a string action type into an Android intent and launches it, all from the constructor, so
 * creating an IntentChooser is itself the action. Each type is checked by a separate if that
 * assigns the intent. Two types launch on their own and return early: routing_from_easy_map starts
 * for a result, and email opens a chooser. For every other type, if some installed app can handle
 * the intent, it gets value as the url extra and title as the title extra and is started. If no
 * intent was built, an update prompt is shown instead.
 */
package com.beldario.appid1679.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldario.appid1679.R;
import com.beldario.appid1679.billing.BillingActivity;
import com.beldario.appid1679.binder_module.NewBindActivity;
import com.beldario.appid1679.binder_module.RegionBindActivity;
import com.beldario.appid1679.catalog_module.ProductPageActivity;
import com.beldario.appid1679.catalog_module.ProductsActivity;
import com.beldario.appid1679.flights.FlightsSearchActivity;
import com.beldario.appid1679.images.ImageActivity;
import com.beldario.appid1679.invitation.InvitationMapActivity;
import com.beldario.appid1679.map_module.CategoriesListActivity;
import com.beldario.appid1679.map_module.FavoriteMapActivity;
import com.beldario.appid1679.map_module.MapActivity;
import com.beldario.appid1679.map_module.RoutingActivity;
import com.beldario.appid1679.map_module.contact_page.ContactActivity;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.map_module.route.RouteActivity;
import com.beldario.appid1679.preferences.SettingsActivity;
import com.beldario.appid1679.text_module.StaticPageActivity;
import com.beldario.appid1679.web_module.WebActivity;

/**
 * Instances hold no state besides the log tag; all work happens during construction.
 */
public class IntentChooser {
    final String LOG_TAG = "IntentChooser";
    /**
     * type must not be null. value is a link, address, phone number or package id, depending on
     * type. title becomes the "title" extra.
     */
    public IntentChooser(Context context, String type, String value, String title) {

        Intent intent = null;
        Log.d(LOG_TAG, type);
        // A null value leaves intent null, which leads to the update dialog further down.
        if (type.equals("link") && value != null) {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        }

        if (type.equals("static")) {
            intent = new Intent(context, StaticPageActivity.class);
        }
        // This is the only type matched case-insensitively. It sets two boolean extras for
        // MapActivity.
        if (type.equalsIgnoreCase("search")) {
            intent = new Intent(context, MapActivity.class);
            intent.putExtra("isNeedShowSearch", true);
            intent.putExtra("backToMainMenu", true);

        }
        if (type.equals("favorites")) {
            intent = new Intent(context, FavoriteMapActivity.class);
            // map_trigger tells FavoriteMapActivity which mode to open: list here, online_map for
            // map_editable, and none at all for mymap.
            intent.putExtra("map_trigger", "list");
        }
        if (type.equals("route")) {
            intent = new Intent(context, RouteActivity.class);
            intent.putExtra("map_trigger", "list");
        }
        if (type.equals("map")) {
            intent = new Intent(context, MapActivity.class);
        }
        if (type.equals("flights")) {
            intent = new Intent(context, FlightsSearchActivity.class);

        }
        if (type.equals("picture")) {
            intent = new Intent(context, ImageActivity.class);

        }
        if (type.equals("invitation")) {
            intent = new Intent(context, InvitationMapActivity.class);
        }
        if (type.equals("add_company")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company-signup.example/client/reg"));
        }

        if (type.equals("map_editable")) {
            intent = new Intent(context, FavoriteMapActivity.class);
            intent.putExtra("map_trigger", "online_map");
        }
        if (type.equals("apps_relations")) {
            intent = new Intent(context, NewBindActivity.class);
        }

        if (type.equals("easy_apps_relations")) {
            intent = new Intent(context, RegionBindActivity.class);
        }

        if (type.equals("settings")) {
            intent = new Intent(context, SettingsActivity.class);
        }

        if (type.equals("product")) {
            intent = new Intent(context, ProductsActivity.class);
        }
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException. Request code 6546 comes back in that activity's onActivityResult.
        // This branch skips the else part, so no url or title extras are added and no resolve
        // check is made.
        if (type.equals("routing_from_easy_map")) {
            intent = new Intent(context, RoutingActivity.class);
            ((Activity)context).startActivityForResult(intent, 6546);
        } else {
            if (type.equals("routing")) {
                intent = new Intent(context, RoutingActivity.class);
            }

            if (type.equals("product_page")) {
                intent = new Intent(context, ProductPageActivity.class);
            }
            if (type.equals("mymap")) {
                intent = new Intent(context, FavoriteMapActivity.class);
            }

            if (type.equals("webview")) {
                intent = new Intent(context, WebActivity.class);
            }
            if (type.equals("categories_list")) {
                intent = new Intent(context, CategoriesListActivity.class);
            }
            if (type.equals("contact")) {
                intent = new Intent(context, ContactActivity.class);
            }
            if (type.equals("main")) {
                intent = new Intent(context, EasyMapActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // EasyMapActivity in the task, rather than stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (type.equals("review")) {
                // Opens this app's own store page through the market scheme. If nothing resolves
                // that scheme, the check below skips the launch without telling the user.
                final String appPackageName = context.getPackageName();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + appPackageName));
            }
            if (type.equals("link_to_single_guide")) {
                // Here value is a package id, not a link.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + value));
            }
            if (type.equals("contact_us")) {
                // value is the recipient address; fromParts builds the mailto URI from it.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос по гиду");

            }
            if (type.equals("call")) {
                // ACTION_CALL places the call directly and needs the CALL_PHONE permission. The
                // number comes from the telephone preference, which loads as an empty string when
                // unset.
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"
                        + new MyPreferencesManager(context).loadStringPreferences("telephone")));
                Log.d(LOG_TAG,
                        "Звоноим по номеру: "
                                + new MyPreferencesManager(context)
                                        .loadStringPreferences("telephone"));
            }

            if (type.equals("tel")) {
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + value));
            }
            // Starts through a chooser and skips the shared tail below, so the extras, the resolve
            // check and the update dialog never apply to email.
            if (type.equals("email")) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                String aEmailList[] = {value};
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Вопрос отправлен из мобильного приложения");
                emailIntent.setType("text/video");
                context.startActivity(Intent.createChooser(emailIntent,
                        "Отправка письма..."));

            } else {
                if (type.equals("site")) {
                    Uri url = null;
                    // Uri.parse(null) throws NullPointerException, which is swallowed here. url
                    // then stays null and the update dialog appears.
                    try {
                        url = Uri.parse(value);
                    } catch (Exception e) {
                    }
                    if (url != null) {
                        intent = new Intent(Intent.ACTION_VIEW, url);
                    }
                }
                if (type.equals("premium_access")) {
                    intent = new Intent(context, BillingActivity.class);

                }

                // A null result from resolveActivity means no installed app handles the intent,
                // and the launch is skipped silently, because the dialog below covers only a null
                // intent. value is attached as url for every type, including plain activity
                // targets.
                if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                    if (value != null) {
                        intent.putExtra("url", value);
                    }
                    if (title != null) {
                        intent.putExtra("title", title);
                    }

                    try {
                        Log.d(LOG_TAG, "Start Activity");
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(LOG_TAG, "ActivityNotFoundException");
                    }
                }
                // Reached when no branch matched, or when link or site got no usable value.
                if (intent == null && !type.equals("search")) {
                    // unknown type: the app needs an update to handle it
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.start_update_requited));
                    // The OK listener does nothing, so the button only dismisses the dialog.
                    builder.setPositiveButton(
                            context.getResources().getString(R.string.default_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                }
            }
        }
    }
}

/*
 * Binds invitation and coupon rows to list rows and wires their actions; each row is a string map
 * held in a SparseArray. getView shows or hides each widget by whether its field is present and
 * non-empty. Only rows with a coupon_id get images, buttons and long-press delete. Clicks go
 * through helper methods that, mostly after logging an analytics event, do one of these: dial,
 * open the site, open the image viewer, open the map contact page, toggle the favorite flag in the
 * local database, or delete the coupon there. The hosting context must be the matching map
 * activity, because showMap and refreshMap cast it.
 */
package com.beldario.appid1679.invitation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.CouponTable;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.images.ImageActivity;
import com.beldario.appid1679.map_module.BaseMapActivity;

import java.util.HashMap;

public class InvitationAdapter extends BaseAdapter {

    Context context;
    /**
     * Rows are keyed by list position. getCount uses size() but getView looks them up by key, so
     * the keys must run from 0 to size-1; a missing key gives a null row and getView then fails on
     * it.
     */
    SparseArray<HashMap<String, String>> items;
    /**
     * One tracker is shared by all click handlers. Every event uses the category "clicks", the
     * coupon id as the action, and a label such as "phone", "save" or "about".
     */
    Tracker tracker;

    final String logTag = "InvitationAdapter";
    int titleColor;
    /**
     * Map names keyed by map_id, checked by getMapName before it opens the map list database.
     */
    HashMap<String, String> mapNameCache = new HashMap<>();

    public InvitationAdapter(Context context, SparseArray<HashMap<String, String>> items) {

        this.context = context;
        this.items = items;

        ColorsManager colorsManager = new ColorsManager(context);
        titleColor = colorsManager.getTitleColor();
        
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // The tracker is created once per adapter with a fixed property id.
        tracker = analytics.getTracker("UA-00000000-0");
    }

    @Override
    public int getCount() {
        // The row count is the size of items, so it follows whichever array updateItems set last.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed; getView reads rows straight from items.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A new holder is made on every call and views are not tagged, so views are found again by
        // id each time. This holder is captured by the phone and save listeners of this bind.
        final ItemViewHolder holder = new ItemViewHolder();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as it is, so each branch below must set visibility, text and
        // listeners again, or they keep the values of the row shown before.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.invitation_adapter, viewGroup, false);
        }

        holder.titleText = (TextView) view.findViewById(R.id.invitation_adapter_text);
        holder.nameText = (TextView) view.findViewById(R.id.invitation_adapter_name);
        holder.typeText = (TextView) view.findViewById(R.id.invitation_adapter_type);
        holder.image = (ImageView) view.findViewById(R.id.invitation_adapter_image);
        holder.iconImage = (ImageView) view.findViewById(R.id.invitation_adapter_icon);
        holder.codeText = (TextView) view.findViewById(R.id.invitation_adapter_code);
        holder.enlargeButton = (LinearLayout) view.findViewById(R.id.invitation_adapter_enlarge);

        holder.phoneButton = (LinearLayout) view.findViewById(R.id.invitation_adapter_phone);
        holder.saveButton = (LinearLayout) view.findViewById(R.id.invitation_adapter_save);
        holder.saveIcon = (ImageView) view.findViewById(R.id.invitation_adapter_save_icon);
        holder.siteButton = (LinearLayout) view.findViewById(R.id.invitation_adapter_site);
        holder.aboutButton = (LinearLayout) view.findViewById(R.id.invitation_adapter_about);
        holder.aboutTopButton = (LinearLayout) view.findViewById(R.id.invitation_adapter_about_top);



        // Lookup is by key, not by index; see the items field.
        final HashMap<String, String> item = items.get(position);

        Object textValue = item.get("text");
        if (textValue != null) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(textValue.toString());
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        final Object nameValue = item.get("name");
        if (nameValue != null) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(nameValue.toString());
        } else {
            holder.nameText.setVisibility(View.GONE);
        }

        Object code = item.get("code");
        // The code line is the coupon_code string in upper case, a colon and the code, so a code
        // of ABC shows as that label followed by ": ABC". A null or empty code hides the line.
        if (code != null && !code.equals("")) {
            holder.codeText.setVisibility(View.VISIBLE);
            holder.codeText.setText(context.getString(R.string.coupon_code).toUpperCase() + ": " + code.toString());
        } else {
            holder.codeText.setVisibility(View.GONE);
        }

        final Object couponId = item.get("coupon_id");
        // Icons, buttons, the image and long-press delete are only wired when coupon_id is
        // non-empty. Rows without one show just their text fields, whatever row the view showed.
        if (couponId != null && !couponId.equals("")) {
            final String couponIdString = couponId.toString();

            // The icon and the crop image load asynchronously through Picasso. The icon shows the
            // small no-image drawable until the download arrives.
            String iconUrl = item.get("icon_url");
            if (iconUrl != null && !iconUrl.equals("")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(iconUrl)
                        .placeholder(R.drawable.ic_noimage_small)
                        .into(holder.iconImage);

            } else {
                holder.iconImage.setVisibility(View.GONE);
            }

            final Object serverId = item.get("server_id");
            final Object site = item.get("site");
            // With a site, the enlarge button opens it, and the top about button falls back to it
            // whenever server_id has no row in the local markers table.
            if (site != null && !site.equals("")) {
                holder.enlargeButton.setVisibility(View.VISIBLE);
                holder.enlargeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSite(couponIdString, site);
                    }
                });
                // Opens the map entry if the marker is known locally, otherwise the site
                holder.aboutTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (serverId != null && !serverId.equals("")) {
                            if (hasMarker(serverId.toString())) {
                                tracker.send(MapBuilder.createEvent("clicks", couponIdString, "about", null).build());
                                showMap(item);
                            } else {
                                openSite(couponIdString, site);
                            }
                        } else {
                            openSite(couponIdString, site);
                        }
                    }
                });
            } else {
                // Without a site, the about button acts only when server_id matches a local
                // marker; otherwise a tap does nothing.
                holder.enlargeButton.setVisibility(View.GONE);
                holder.aboutTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (serverId != null && !serverId.equals("")) {
                            if (hasMarker(serverId.toString())) {
                                tracker.send(MapBuilder.createEvent("clicks", couponIdString, "about", null).build());
                                showMap(item);
                            }
                        }
                    }
                });
            }

            // The crop url is the thumbnail shown in the row. Tapping it opens ImageActivity with
            // pic_url, the full image, together with the site and the name.
            final String url = item.get("pic_url");
            final String imageUrlCrop = item.get("pic_url_crop");
            Log.d(logTag, "imageUrlCrop = " + imageUrlCrop);
            if (imageUrlCrop != null && !imageUrlCrop.equals("")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tracker.send(MapBuilder.createEvent("clicks", couponIdString, "enlarge image click", null).build());
                        openImage(site, url, nameValue);
                    }
                });
                Picasso.with(context)
                        .load(imageUrlCrop)
                        .into(holder.image);
                
            } else {
                holder.image.setVisibility(View.GONE);
            }

            // The type line shows the name of the map given by map_id, or is empty when there is
            // none.
            String mapId = item.get("map_id");
            String mapName = getMapName(mapId);
            holder.typeText.setText(mapName);

            final Object phone = item.get("phone");
            if (phone != null && !phone.equals("")) {
                holder.phoneButton.setVisibility(View.VISIBLE);
                holder.phoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            tracker.send(MapBuilder.createEvent("clicks", couponIdString, "phone", null).build());
                            // ACTION_DIAL only opens the dialer with the number filled in; for
                            // example, phone 12345 becomes tel:12345. No call is placed without
                            // the user.
                            Uri uri = Uri.parse("tel:" + phone.toString());
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            context.startActivity(intent);

                        } catch (ActivityNotFoundException e) {

                            // With no dialer installed, the button is hidden for this bound view.
                            // The next bind shows it again because phone is still set.
                            holder.phoneButton.setVisibility(View.GONE);
                        }
                    }
                });

            } else {
                holder.phoneButton.setVisibility(View.GONE);
            }
            

            if (!couponIdString.equals("")) {

                holder.saveButton.setVisibility(View.VISIBLE);
                // The favorite icon is read from the database on every bind, one query per row
                // shown.
                updateFavoriteIcon(couponIdString, holder);

                holder.saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tracker.send(MapBuilder.createEvent("clicks", couponIdString, "save", null).build());
                        // toggleFavorite swaps the icon through the holder captured at bind time,
                        // so the icon updates without rebinding the list.
                        toggleFavorite(couponIdString, holder);
                    }
                });
            } else {
                holder.saveButton.setVisibility(View.GONE);
            }

            // The separate site and about buttons are hidden for coupon rows; site and about
            // actions go through enlargeButton and aboutTopButton.
            holder.siteButton.setVisibility(View.GONE);
            holder.aboutButton.setVisibility(View.GONE);

            // Long press asks to delete the coupon
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.delete_question));
                    builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!couponIdString.equals("")) {
                                // The coupon row is deleted from the database, then the activity
                                // is asked to reload. items here is not changed, so the row stays
                                // until new items are passed to updateItems.
                                deleteCoupon(couponIdString);
                                refreshMap();
                            }
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        } else {
            // Rows without a coupon hide the coupon widgets and drop the listeners a recycled view
            // may still carry from a coupon row.
            holder.iconImage.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.enlargeButton.setVisibility(View.GONE);
            holder.phoneButton.setVisibility(View.GONE);
            holder.saveButton.setVisibility(View.GONE);
            holder.typeText.setText("");
            holder.aboutTopButton.setOnClickListener(null);
            view.setOnLongClickListener(null);
        }

        return view;
    }

    /**
     * Swaps in a new array and makes the list call getCount and getView again. The new array must
     * keep the rule that keys run from 0 to size-1.
     */
    public void updateItems(SparseArray<HashMap<String, String>> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    /**
     * The context must be an InvitationMapActivity or the cast throws ClassCastException. This
     * runs after a confirmed delete.
     */
    final void refreshMap() {
        InvitationMapActivity activity = (InvitationMapActivity) context;
        activity.reloadCoupons();
    }

    /**
     * The url extra is always put. click_url and title are added only when site and name are
     * non-empty.
     */
    final void openImage(Object site, String imageUrl, Object name) {
        Intent imageIntent = new Intent(context, ImageActivity.class);
        imageIntent.putExtra("url", imageUrl);
        if (site != null && !site.equals("")) {
            imageIntent.putExtra("click_url", site.toString());
        }
        if (name != null && !name.equals("")) {
            imageIntent.putExtra("title", name.toString());
        }
        context.startActivity(imageIntent);
    }

    /**
     * The context must be a BaseMapActivity. The whole row map is passed to openContactPage.
     */
    private void showMap(HashMap<String, String> coupon) {
        BaseMapActivity mapActivity = (BaseMapActivity) context;
        mapActivity.openContactPage(coupon);
    }

    /**
     * Does nothing for a null or empty site, so callers may pass the raw field. Otherwise it logs
     * a site click and hands the url to IntentChooser with the type "site".
     */
    private void openSite(String couponId, Object site) {
        if (site != null && !site.equals("")) {
            tracker.send(MapBuilder.createEvent("clicks", couponId, "site", null).build());
            new IntentChooser(context, "site", site.toString(), null);
        }
    }

    /**
     * Deletes every row with this coupon_id and closes the table; no analytics event is sent.
     */
    private void deleteCoupon(String couponId) {
        CouponTable couponTable = new CouponTable(context);
        couponTable.delete("coupon_id=?", new String[]{couponId});
        couponTable.closeDatabase();
    }

    /**
     * Reads the current flag with isFavorite and writes the opposite to is_favorite on every row
     * with this coupon_id. isFavorite matches the flag against "1", so a stored true must read
     * back as 1. Adding sets the filled heart; removing sets the outline.
     */
    private void toggleFavorite(String couponId, ItemViewHolder holder) {

        if (isFavorite(couponId)) {
            Log.d(logTag, "Купон в Избранном, удалить");
            CouponTable couponTable = new CouponTable(context);
            ContentValues cv = new ContentValues();
            cv.put("is_favorite", false);
            couponTable.update(cv, "coupon_id=?", new String[]{couponId});
            couponTable.closeDatabase();
            holder.saveIcon.setImageResource(R.drawable.ic_favorite_outline_grey600_24dp);

        } else {
            Log.d(logTag, "Купон в не Избранном, добавить");
            CouponTable couponTable = new CouponTable(context);
            ContentValues cv = new ContentValues();
            cv.put("is_favorite", true);
            couponTable.update(cv, "coupon_id=?", new String[]{couponId});
            couponTable.closeDatabase();
            holder.saveIcon.setImageResource(R.drawable.ic_favorite_grey600_24dp);

        }

    }

    /**
     * Shows the filled icon for a favorite and the outline otherwise, the same pair toggleFavorite
     * uses.
     */
    private void updateFavoriteIcon(String couponId, ItemViewHolder holder) {

        if (isFavorite(couponId)) {
            holder.saveIcon.setImageResource(R.drawable.ic_favorite_grey600_24dp);
        } else {
            holder.saveIcon.setImageResource(R.drawable.ic_favorite_outline_grey600_24dp);
        }

    }

    /**
     * True when at least one row has this coupon_id and is_favorite equal to "1". A fresh
     * CouponTable is opened and closed on each call, so every row bind and every save tap costs a
     * query.
     */
    private boolean isFavorite(String couponId) {
        CouponTable couponTable = new CouponTable(context);
        SparseArray<HashMap<String, String>> couponArray = couponTable.select(new String[]{"_id"}, "coupon_id=? AND is_favorite=?", new String[]{couponId, "1"});
        couponTable.closeDatabase();

        return couponArray.size() > 0;
    }

    /**
     * Returns "" for a null or empty mapId, or when no row matches map_id. A non-empty cached name
     * skips the database. If the cache has no entry and the map list table does not exist, the
     * null from the cache is returned, which setText shows as empty text.
     */
    private String getMapName(String mapId) {
        Log.d(logTag, "Map id = " + mapId);
        String mapName = "";
        if (mapId != null && !mapId.equals("")) {

            mapName = mapNameCache.get(mapId);
            if (mapName == null || mapName.equals("")) {
                Settings settings = new Settings();
                String dbName = settings.getDbFileName(context);
                MapList mapList = new MapList(context, dbName);
                if (mapList.isTableExists()) {
                    SparseArray<HashMap<String, String>> mapArray = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{mapId}, null, null, null, null);
                    if (mapArray != null && mapArray.size() > 0) {
                        mapName = mapArray.get(0).get("map_name");
                    }
                }

                // The map list is closed whether or not the table existed.
                mapList.closeDatabase();
            }
        }
        return mapName;
    }

    /**
     * True when the markers table, in the database file named by Settings, holds a row with this
     * server_id. The about button uses it to choose between the map contact page and the site.
     */
    final boolean hasMarker(String serverId) {
        boolean hasMarker = false;

        Settings settings = new Settings();
        String dbFileName = settings.getDbFileName(context);
        MarkersTable markersTable = new MarkersTable(context, dbFileName);
        SparseArray<HashMap<String, String>> markersArray = markersTable.select(new String[]{"id"}, "server_id=?", new String[]{serverId});
        markersTable.closeDatabase();

        if (markersArray.size() > 0) {
            hasMarker = true;
        }

        return hasMarker;
    }


}

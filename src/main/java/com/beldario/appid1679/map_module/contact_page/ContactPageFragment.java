/*
 * Shows the detail page for one map point, read from the host activity's points array at the index
 * passed in the "position" argument. onAttach stores the host and the index, and onCreateView then
 * fills every text field from that point's data map and wires the share, show-on-map and favorite
 * buttons. showPictures runs later, once gallery data sits in the host's contactData. It writes
 * ratings back to the local marker table and sets up the header image from the first picture, and
 * it does nothing while rootView is still null. For points whose "user_point" value is "1", the
 * options menu adds an edit item that opens AddUserPointActivity.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MarkersLicense;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.images.LicenseImageView;
import com.beldario.appid1679.map_module.AddUserPointActivity;
import com.beldario.appid1679.map_module.FavoriteHelper;
import com.beldario.appid1679.map_module.MapHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactPageFragment extends Fragment {
    TextView titleText;
    MyPreferencesManager preferences;
    TextView addressText;
    LinearLayout addressLayout;
    TextView distanceText;
    TextView coordinatesText;
    TextView authorText;
    /**
     * Index into pagerActivity.points; set in onAttach from the "position" argument, or 0 when the
     * fragment has no arguments.
     */
    int position;
    TextView typeText;
    ImageView showOnMapButton;
    ImageView shareButton;
    ImageView favoriteButton;
    LinearLayout contactContainer;
    TextView telephoneTitle;
    TextView telephoneData;
    TextView emailTitle;
    TextView emailData;
    TextView websiteTitle;
    TextView websiteData;
    LinearLayout descriptionContainer;
    TextView descriptionText;
    TextView openingHoursData;
    TextView openingHoursTitle;
    /**
     * The point's "server_id" value, used as the label of the "open page" analytics event and to
     * look up the map name shown in typeText.
     */
    String serverId;
    TextView descriptionAuthorText;
    TextView descriptionLicenseText;

    LicenseImageView licenseImage;
    /**
     * Host activity, cast in onAttach. The fragment reads points, viewPager, currentLocation,
     * contactData, databaseVersion and mainDbFileName from it, so it can only run inside a
     * ContactPageLoader.
     */
    ContactPageLoader pagerActivity;
    /**
     * Null until onCreateView inflates the layout; showPictures checks it so that gallery data
     * arriving early does not touch unbound views.
     */
    View rootView;

    /**
     * Comes from ColorsManager in onCreateView and is applied only to the distance text.
     */
    int titleColor;
    final String logTag = "ContactPageFragment";

    /**
     * These five arrays run in parallel: showPictures gives each the gallery's length, and index i
     * in every array describes the same picture. A missing key is stored as an empty string rather
     * than null.
     */
    String[] pictureUrls = null;
    String[] authors = null;
    String[] pictureLicenses = null;
    String[] picLinks = null;
    String[] authorLinks = null;
    EasyTracker analytics;

    int shownPictureIndex = 0;
    int loadedPictureCount = 0;

    /**
     * Copies the point's "name" into the title; when the key is missing, the title keeps its
     * layout text. It needs titleText to be bound first, which onCreateView does just before
     * calling it.
     */
    protected void showName() {
        HashMap<String,String> data = pagerActivity.points[position].data;
        Object name = data.get("name");
        if(name != null) {
            titleText.setText(name.toString());
        }
    }

    int retryCount = 0;


    Logger logger = Helper.getMyLog(ContactPageFragment.class.getName());

    /**
     * Called when the gallery download ends. Only the null check uses result; the data is read
     * from pagerActivity.contactData. Returns early when rootView is null, i.e. before
     * onCreateView has run.
     */
    public void showPictures(Object result) {
        logger.info("Download pics for object finished");
        if(result == null || rootView == null) return;

        // The cast assumes contactData holds a json-simple JSONObject; any other type throws
        // ClassCastException here.
        org.json.simple.JSONObject picturesMap = (org.json.simple.JSONObject)pagerActivity.contactData;
        // Null when the response has no "gallery" key; the ratings step below still runs, and the
        // image setup is skipped.
        org.json.simple.JSONArray picsArray = (org.json.simple.JSONArray)picturesMap.get("gallery");
        Log.d(logTag, "result= "+picturesMap);
        logger.info("picsArray= " + picsArray);

        // Only for databaseVersion above 1, the downloaded ratings are written back to the local marker
        // row matched by server_id. Empty values are left out, and the update is skipped when
        // there is no id or nothing to write; the database is closed either way.
        if(pagerActivity.databaseVersion > 1) {
            Object ratingPlus = picturesMap.get("rating_plus");
            Object ratingMinus = picturesMap.get("rating_minus");
            Object pointServerId = picturesMap.get("id");
            MarkersTable markersTable= new MarkersTable(pagerActivity, pagerActivity.mainDbFileName);
            ContentValues ratings = new ContentValues();
            if(ratingPlus != null && !ratingPlus.toString().equals("")) {
                ratings.put("ratingPlus",ratingPlus.toString());
            }
            if(ratingMinus != null && !ratingMinus.toString().equals("")) {
                ratings.put("ratingMinus",ratingMinus.toString());
            }
            if(pointServerId != null && !pointServerId.toString().equals("") && ratings.size() > 0) {
                markersTable.update(ratings, "server_id=?",new String[]{pointServerId.toString()});
            }

            markersTable.closeDatabase();
        }

        // Only a non-empty gallery replaces the arrays; otherwise earlier values, or the initial
        // nulls, stay in place.
        if(picsArray != null && picsArray.size() > 0) {
            pictureUrls = new String[picsArray.size()];
            authors = new String[picsArray.size()];
            pictureLicenses = new String[picsArray.size()];
            picLinks = new String[picsArray.size()];
            authorLinks = new String[picsArray.size()];

            for (int i = 0; i < picsArray.size(); i++) {
                org.json.simple.JSONObject picObject = (org.json.simple.JSONObject) picsArray.get(i);
                if(picObject == null) return;

                // The same pattern repeats for all five keys: toString of the JSON value, or ""
                // when the key is absent.
                Object url = picObject.get("picture_url");
                if(url != null) {
                    pictureUrls[i] = url.toString();
                } else {
                    pictureUrls[i] = "";
                }

                Object author = picObject.get("author");
                if(author != null) {
                    authors[i] = author.toString();
                } else {
                    authors[i] = "";
                }

                Object pictureLicense = picObject.get("pictureLicense");
                if(pictureLicense != null) {
                    pictureLicenses[i] = pictureLicense.toString();
                } else {
                    pictureLicenses[i] = "";
                }

                Object authorLink = picObject.get("authorLink");
                if(authorLink != null) {
                    authorLinks[i] = authorLink.toString();
                } else {
                    authorLinks[i] = "";
                }

                Object picLink = picObject.get("picLink");
                if(picLink != null) {
                    picLinks[i] = picLink.toString();
                } else {
                    picLinks[i] = "";
                }
            }

            // Only the first picture is loaded into the header. An empty first URL skips the image
            // load but still sets the license info and the photo count, e.g. a 3-entry gallery
            // shows "3".
            if(pictureUrls[0] != null && !pictureUrls[0].equals("")) {
                licenseImage.setImageByUrl(pictureUrls[0]);
            }

            licenseImage.setLicenseInfo(authorLinks[0], picLinks[0], pictureLicenses[0]);
            licenseImage.setImageScaleType(0);
            licenseImage.setPhotoAmount(picsArray.size() + "");
            // A tap hands this page's index to the host, which opens the full gallery for the
            // point.
            licenseImage.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    pagerActivity.showGalleryForItem(position);
                }

            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity is not a ContactPageLoader.
        pagerActivity=(ContactPageLoader) activity;

        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
        } else {
            position = 0;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inf) {
        // "1".equals(...) is false when the key is missing, so only points explicitly marked as
        // user points get the edit menu.
        if ("1".equals(pagerActivity.points[position].data.get("user_point")))
            inf.inflate(R.menu.contact_page_edit, menu);
        super.onCreateOptionsMenu(menu, inf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        analytics = EasyTracker.getInstance(pagerActivity);
        rootView = inflater.inflate(
                R.layout.contact_page_fragment, container, false);

        preferences = new MyPreferencesManager(pagerActivity);

        addressText=(TextView)rootView.findViewById(R.id.contact_page_address);
        titleText=(TextView)rootView.findViewById(R.id.contact_page_title);
        // Called right after titleText is bound, because showName writes to it.
        showName();

        addressLayout = (LinearLayout) rootView.findViewById(R.id.contact_page_address_layout);
        HashMap<String,String> data = pagerActivity.points[position].data;

        ColorsManager colorsManager = new ColorsManager(pagerActivity);

        titleColor = colorsManager.getTitleColor();
        serverId = data.get("server_id");

        // Sends an "open page" event labelled with the app id and this point's server id each time
        // the view is created.
        GoogleAnalytics.getInstance(pagerActivity).getTracker("UA-XXXXXXXX-X").send(MapBuilder.createEvent("open page", new Settings().getAppId(pagerActivity), serverId, null).build());

        typeText = (TextView) rootView.findViewById(R.id.contact_page_type);
        MapHelper mapHelper = new MapHelper();
        typeText.setText(mapHelper.getMapName(pagerActivity, serverId));

        // The action bar title follows the pager's current item, not this fragment's position, so
        // a page built ahead of being shown does not set its own name.
        String pointName = pagerActivity.points[pagerActivity.viewPager.getCurrentItem()].data.get("name");
        pagerActivity.setActionBarText(pointName);

        Object address = pagerActivity.points[position].data.get("address");
        // The address is trimmed before the check, so a value made only of whitespace hides the
        // whole address row.
        if(address != null && !address.toString().trim().equals("")) {
            addressLayout.setVisibility(View.VISIBLE);

            addressText.setText(address.toString());
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        distanceText = (TextView) rootView.findViewById(R.id.contact_page_location);
        String latitudeText = pagerActivity.points[position].data.get("latitude");
        String longitudeText = pagerActivity.points[position].data.get("longitude");
        // The distance is written only when the host knows a current location; otherwise the text
        // stays as the layout left it.
        if(pagerActivity.currentLocation != null) {
            // Missing or empty coordinates stay 0.0, so such a point is measured against latitude
            // 0, longitude 0. Non-numeric text makes Double.valueOf throw NumberFormatException.
            double latitude = 0.0F;
            double longitude = 0.0F;
            if(latitudeText != null && !latitudeText.equals("")) {
                latitude = Double.valueOf(latitudeText);
            }
            if(longitudeText != null && !longitudeText.equals("")) {
                longitude = Double.valueOf(longitudeText);
            }

            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            // distanceTo returns metres, and dividing by 1000 gives kilometres.
            float distance = pagerActivity.currentLocation.distanceTo(location) / 1000.0F;
            // Devices set to the US or GB country see miles: 16.09344 km / 1.609344 = 10.00.
            // String.format uses the default locale, so the decimal separator follows the device.
            if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                distance = (float) (distance / 1.609344);
                String distanceString = String.format("%.2f", distance) + " " + pagerActivity.getString(R.string.default_mills);
                distanceText.setText(distanceString);
            } else {
                String distanceString = String.format("%.2f", distance) + " " + pagerActivity.getString(R.string.default_kilometers);
                distanceText.setText(distanceString);
            }
            distanceText.setTextColor(titleColor);
        }

        coordinatesText = (TextView) rootView.findViewById(R.id.contact_page_coordinates);

        // The stored coordinate strings are shown exactly as kept, joined by ", ", without
        // rounding or parsing.
        coordinatesText.setText(latitudeText + ", " + longitudeText);

        authorText = (TextView) rootView.findViewById(R.id.contact_page_author);
        authorText.setMovementMethod(LinkMovementMethod.getInstance());
        Object authorName = pagerActivity.points[position].data.get("author");
        // A null author, or the openstreetmap.org value, leaves authorText untouched. The
        // "Foursquare" value gets its text set but is hidden; any other author is shown.
        if(authorName != null && !authorName.toString().equals("openstreetmap.org")) {

            if(authorName.toString().equals("Foursquare")) {
                authorText.setVisibility(View.GONE);
            } else {
                authorText.setVisibility(View.VISIBLE);
            }

            authorText.setText(authorName.toString());
        }
        if(data.get("gallery_author") != null) {
        }

        showOnMapButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_show_on_map);
        showOnMapButton.setOnClickListener(new ShowOnMapClickListener(this));

        shareButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_share);
        // The share text is map_share, then the store URL prefix plus this package name, then a
        // new line, map_share_footer and the app name. The subject is map_mark_name plus the name
        // of the pager's current item.
        shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String pointName = pagerActivity.points[pagerActivity.viewPager.getCurrentItem()].data.get("name");
                        String description = getResources().getString(R.string.map_share);
                        // Package name for the store link
                        final String appPackageName = pagerActivity.getPackageName();
                        description += " " + pagerActivity.getResources().getString(R.string.google_app_url) + appPackageName + "\n" + pagerActivity.getResources().getString(R.string.map_share_footer) + " " + pagerActivity.getResources().getString(R.string.app_name);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, description);
                        String shareTitle = getResources().getString(R.string.map_mark_name) + ": " + pointName;
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                        pagerActivity.startActivity(sendIntent);
                        // After launching the chooser, logs a "menu item" event with the app id
                        // and the map name of this fragment's own point.
                        MapHelper mapHelper = new MapHelper();
                        String serverId = pagerActivity.points[position].data.get("server_id");
                        String appId = new Settings().getAppId(pagerActivity) + "";
                        String groupType = mapHelper.getMapName(pagerActivity, serverId);
                        GoogleAnalytics.getInstance(pagerActivity).getTracker("UA-XXXXXXXX-X").send(MapBuilder.createEvent("menu item", appId, groupType, null).build());
                    }
                });


        favoriteButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_favorite);
        // FavoriteHelper sets the icon's starting state from the server id and installs the click
        // handler that toggles the favorite for this point's data.
        FavoriteHelper favoriteHelper = new FavoriteHelper(pagerActivity);
        // This local shadows the serverId field with the same row's "server_id".
        String serverId = pagerActivity.points[position].data.get("server_id");
        favoriteHelper.updateFavoriteIcon(serverId, favoriteButton, null,null);
        favoriteHelper.setContactFavoriteClick(favoriteButton, pagerActivity.points[position].data, null, null);
        licenseImage = (LicenseImageView) rootView.findViewById(R.id.contact_page_fragment_license_imageview);
        Display display = pagerActivity.getWindowManager().getDefaultDisplay();
        int width = 0;
        // Display.getSize exists from API 13; older devices use getWidth.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        // The header image keeps a 3:2 ratio with the screen width, e.g. 1080 px wide gives 720 px
        // high.
        Double height = width / 1.5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.intValue());
        licenseImage.setLayoutParams(params);

        contactContainer = (LinearLayout) rootView.findViewById(R.id.contact_page_fragment_contact_container);
        telephoneTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_telephone_title);
        telephoneData = (TextView) rootView.findViewById(R.id.contact_page_fragment_telephone_data);
        emailTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_email_title);
        emailData = (TextView) rootView.findViewById(R.id.contact_page_fragment_email_data);
        websiteTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_site_title);
        websiteData = (TextView) rootView.findViewById(R.id.contact_page_fragment_site_data);
        openingHoursData = (TextView) rootView.findViewById(R.id.contact_page_fragment_opening_hours_data);
        openingHoursTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_opening_hours_title);

        String telephone = pagerActivity.points[position].data.get("tel_ext");
        String email =  pagerActivity.points[position].data.get("email");
        String website = pagerActivity.points[position].data.get("website");
        String openingHours = pagerActivity.points[position].data.get("opening_hours");

        // The container appears when at least one of the four fields is non-empty. The code only
        // sets rows VISIBLE and never hides them, so an empty field keeps the visibility given in
        // the layout.
        if((telephone != null && !telephone.equals("")) || (email != null && !email.equals("")) || (website != null && !website.equals("")) || (openingHours != null && !openingHours.equals(""))) {
            contactContainer.setVisibility(View.VISIBLE);

            if(telephone != null && !telephone.equals("")) {
                telephoneTitle.setVisibility(View.VISIBLE);
                telephoneData.setVisibility(View.VISIBLE);
                telephoneData.setText(telephone);
            }

            if(email != null && !email.equals("")) {
                emailTitle.setVisibility(View.VISIBLE);
                emailData.setVisibility(View.VISIBLE);
                emailData.setText(email);
            }

            if(website != null && !website.equals("")) {
                websiteTitle.setVisibility(View.VISIBLE);
                websiteData.setVisibility(View.VISIBLE);

                websiteData.setText(website);

            }

            if(openingHours != null && !openingHours.equals("")) {
                // Semicolon-separated hours go onto separate lines, e.g. "Mo-Fr 9-18; Sa 10-14"
                // becomes two lines. "; " is replaced first so that no line starts with a space.
                openingHours = openingHours.replaceAll("; ", "\n").replaceAll(";", "\n");
                openingHoursTitle.setVisibility(View.VISIBLE);
                openingHoursData.setVisibility(View.VISIBLE);
                openingHoursData.setText(openingHours);
            }
        } else {
            contactContainer.setVisibility(View.GONE);
        }

        descriptionContainer = (LinearLayout) rootView.findViewById(R.id.contact_page_fragment_description_container);
        descriptionText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description);

        String description =  pagerActivity.points[position].data.get("description");
        if(description != null && !description.equals("")) {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        } else {
            descriptionContainer.setVisibility(View.GONE);
        }

        descriptionAuthorText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description_author);
        descriptionLicenseText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description_license);
        String descriptionAuthor = pagerActivity.points[position].data.get("descriptionAuthor");
        String descriptionUrl = pagerActivity.points[position].data.get("descriptionUrl");
        // The license lookup needs both the author id and the source URL; the author id is matched
        // against authorId in the license table.
        if(descriptionAuthor != null && !descriptionAuthor.equals("") && descriptionUrl != null && !descriptionUrl.equals("")) {
            MarkersLicense markersLicense = new MarkersLicense(pagerActivity, pagerActivity.mainDbFileName);
            SparseArray<HashMap<String, String>> licenseResults = markersLicense.select(new String[]{"author", "authorUrl", "license"}, "authorId=?", new String[]{descriptionAuthor});
            markersLicense.closeDatabase();
            // Only the first matching row is used. The author name becomes a link to
            // descriptionUrl, and the stored license text is read as HTML so that its links can be
            // tapped. When no row matches, both views keep their layout visibility.
            if(licenseResults != null && licenseResults.size() > 0) {
                HashMap<String, String> licenseData = licenseResults.get(0);
                descriptionAuthorText.setMovementMethod(LinkMovementMethod.getInstance());
                String author = "<a href=\"" + descriptionUrl + "\">" + licenseData.get("author") + "</a>";
                descriptionAuthorText.setText(Html.fromHtml(author));
                descriptionLicenseText.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionLicenseText.setText(Html.fromHtml(licenseData.get("license")));
                descriptionAuthorText.setVisibility(View.VISIBLE);
                descriptionLicenseText.setVisibility(View.VISIBLE);
            }
        } else {
            descriptionAuthorText.setVisibility(View.GONE);
            descriptionLicenseText.setVisibility(View.GONE);
        }

        // Lets the fragment add menu items; onCreateOptionsMenu then decides whether the edit item
        // appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        try {
            // Uses reflection to clear the support Fragment's private mChildFragmentManager after
            // detach. If the library has no such field or refuses access, a RuntimeException is
            // thrown from onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(logTag,"press!");
        // Below Honeycomb every item is consumed without any action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.map_action_edit_point: {
                Intent editIntent = new Intent(pagerActivity, AddUserPointActivity.class);
                editIntent.putExtra("name", pagerActivity.points[position].data.get("name"));
                editIntent.putExtra("description", pagerActivity.points[position].data.get("description"));
                // When the host is a RouteContactActivity, the id comes from its userPointId
                // lookup; otherwise it is the point's own "id" entry.
                editIntent.putExtra("id", pagerActivity instanceof RouteContactActivity ? ((RouteContactActivity) pagerActivity).userPointId(position)
                        : pagerActivity.points[position].data.get("id"));
                // The host activity receives the edit result under request code 5644.
                pagerActivity.startActivityForResult(editIntent, 5644);

            } return true;
            default:
                // Items other than the edit action go to the default Fragment handling.
                return super.onOptionsItemSelected(item);
        }
    }
}

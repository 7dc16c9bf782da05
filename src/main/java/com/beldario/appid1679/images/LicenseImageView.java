/*
 * A RelativeLayout compound view that shows a picture, an info icon that opens a license dialog,
 * and an optional more-photos badge with a count. Every constructor funnels into the
 * three-argument one. That constructor inflates the layout and caches the child views before
 * reading XML attributes, so the setters work right away. The picture comes either from a drawable
 * or from a URL loaded with Picasso.
 */
package com.beldario.appid1679.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1679.R;
import com.beldario.appid1679.Styleables;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.map_module.contact_page.ContactPageFragment;

import java.util.logging.Logger;

public class LicenseImageView extends RelativeLayout {
    Logger log = Helper.getMyLog(ContactPageFragment.class.getName());

    Context context;

    ImageView defaultImage;

    ImageView infoImage;

    ImageView morePhotoImage;
    TextView photoAmount;

    public LicenseImageView(Context context) {
        this(context, null);
    }

    public LicenseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before setAttrs, because setAttrs writes into the cached image views.
     */
    public LicenseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        setAttrs(attrs);
    }

    // Init the views and cache them
    private void initViews(Context context) {
        log.info("Init LicenceImageView");
        this.context = context;
        // Inflating with this as root attaches the layout's views directly under this
        // RelativeLayout, so the findViewById calls below find them.
        inflate(this.context, R.layout.license_imageview, this);
        defaultImage = (ImageView) findViewById(R.id.license_imageview_image);
        infoImage = (ImageView) findViewById(R.id.license_imageview_info);
        morePhotoImage = (ImageView) findViewById(R.id.license_imageview_more_photo);
        photoAmount = (TextView) findViewById(R.id.license_imageview_photo_amount);
    }

    private void setAttrs(AttributeSet attrs) {
        // Set all attributes
        if (attrs != null) {
            // Index 0 of the styleable array is read as the main drawable and index 1 as the info
            // icon. The TypedArray is recycled afterwards because it is a pooled object.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    Styleables.LicenseImageView, 0, 0);
            setDefaultImage(typedArray.getDrawable(0));
            setInfoImage(typedArray.getDrawable(1));
            typedArray.recycle();
        }
    }

    /**
     * Show the Button of dialog with license info
     */
    public void setLicenseInfo(final String author, final String link, final String license) {
        // The icon becomes visible only once license data is given. The dialog is built anew on
        // each tap from the three strings captured here.
        infoImage.setVisibility(View.VISIBLE);
        infoImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = View.inflate(context, R.layout.license_imageview_alert, null);
                TextView author_textview = (TextView) view
                        .findViewById(R.id.license_imageview_alert_author);
                TextView license_textview = (TextView) view
                        .findViewById(R.id.license_imageview_alert_license);
                TextView link_textview = (TextView) view
                        .findViewById(R.id.license_imageview_alert_link);
                // Each value is parsed as HTML and given LinkMovementMethod, so anchor tags inside
                // it can be tapped. The second argument fills the link field.
                author_textview.setMovementMethod(LinkMovementMethod.getInstance());
                author_textview.setText(Html.fromHtml(author));
                license_textview.setMovementMethod(LinkMovementMethod.getInstance());
                license_textview.setText(Html.fromHtml(license));
                link_textview.setMovementMethod(LinkMovementMethod.getInstance());
                link_textview.setText(Html.fromHtml(link));

                builder.setView(view);
                builder.setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            // The empty handler is enough because AlertDialog dismisses itself
                            // when a button is pressed.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show();
            }
            
        });
    
    }

    /**
     * Set the image from Drawable
     */
    public void setDefaultImage(Drawable drawable) {
        defaultImage.setImageDrawable(drawable);
    }

    /**
     * Set image using Picasso library
     */
    public void setImageByUrl(String url) {
        // Picasso shows the large no-image drawable while loading and keeps it if the load fails.
        Picasso.with(context).load(url).error(R.drawable.ic_noimage_big)
                .placeholder(R.drawable.ic_noimage_big).into(defaultImage);
    }

    /**
     * Set view scale type
     * 
     * @param type 0: centerCrop 1: Center 2: CenterInside 3:FitCenter
     */
    public void setImageScaleType(int type) {
        // Values outside 0 to 3 leave the current scale type unchanged.
        if (type == 0)
            defaultImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        else if (type == 1)
            defaultImage.setScaleType(ImageView.ScaleType.CENTER);
        else if (type == 2)
            defaultImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        else if (type == 3)
            defaultImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Set the info image from Drawable
     */
    public void setInfoImage(Drawable drawable) {
        infoImage.setImageDrawable(drawable);
    }

    /**
     * Set the amount of photos
     */
    public void setPhotoAmount(String amount) {
        morePhotoImage.setVisibility(View.VISIBLE);
        photoAmount.setVisibility(View.VISIBLE);
        photoAmount.setText(amount);
    }
}

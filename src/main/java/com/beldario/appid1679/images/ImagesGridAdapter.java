/*
 * Feeds a grid of square thumbnails, one per URL, and opens the full gallery at the tapped
 * position. The four parallel arrays are held so they can be passed on to MapGalleryActivity,
 * while getCount follows urls alone. Picasso loads each thumbnail into a recycled or new
 * SquareImageView.
 */
package com.beldario.appid1679.images;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1679.R;
import com.beldario.appid1679.map_module.MapGalleryActivity;

final class ImagesGridAdapter extends BaseAdapter {
	final Context context;
	String[] urls = null;
	String[] authors = null;
	String[] names;
	String[] licenses;

	public ImagesGridAdapter(Context context, String[] urls, String[] authors, String[] names, String[] licenses) {
		this.context = context;
		this.urls = urls;
		this.authors = authors;
		this.names = names;
		this.licenses = licenses;
	}

    public String getUrl(int position) {
        return urls[position];
    }
	
	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return getUrl(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids stay meaningful only while the arrays are
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        SquareImageView imageView;
        // Recycled cells keep their scale type, so only new cells need it set.
        if (convertView == null) {
            imageView = new SquareImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (SquareImageView) convertView;
        }
	    
        String url = getUrl(position);
	     
        // fit() waits for the view's measured size, which SquareImageView makes square. The same
        // small placeholder is shown while loading and when loading fails.
        Picasso.with(context).load(url)
                .centerCrop()
                .placeholder(R.drawable.ic_noimage_small)
                .error(R.drawable.ic_noimage_small)
                .fit()
                .into(imageView);
        
        imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // The gallery opens only when the authors array has entries. All four arrays plus
		        // the tapped index are forwarded.
		        if (urls != null && authors.length > 0) {
		            Intent galleryIntent = new Intent(context, MapGalleryActivity.class);
		            galleryIntent.putExtra("pics_urls", urls);
		            galleryIntent.putExtra("pics_authors", authors);
		            galleryIntent.putExtra("pics_names", names);
		            galleryIntent.putExtra("pics_licenses", licenses);
		            galleryIntent.putExtra("pic_position", position);
		            context.startActivity(galleryIntent);
		        }
				
			}
		});
        
		return imageView;
	}
}

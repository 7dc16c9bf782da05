/*
 * Shows one gallery picture with its license button, built from four strings in the fragment's
 * arguments. The arguments bundle must be set before the view is created, because its values are
 * read without a null check.
 */
package com.beldario.appid1679.images;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.appid1679.R;

public class LicenseImageFragment extends Fragment {

    LicenseImageView licenseView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        String url = bundle.getString("pic_url");
        String author = bundle.getString("pic_author");
        String name = bundle.getString("pic_name");
        String license = bundle.getString("pic_license");
        View view = inflater.inflate(R.layout.gallery_fragment, container, false);

        licenseView = (LicenseImageView) view.findViewById(R.id.gallery_fragment_image);
        licenseView.setLicenseInfo(author, name, license);
        licenseView.setImageByUrl(url);
        // Type 3 maps to FIT_CENTER in LicenseImageView, so the whole picture stays visible.
        licenseView.setImageScaleType(3);
        
        return view;
    }
    
}

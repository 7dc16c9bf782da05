/*
 * Shows a list loaded from the URL passed in the starting intent's "url" extra. onCreate sets the
 * layout and the side menu, then loadUrl starts a MyTaskGet request. onDataLoaded builds a
 * BinderListAdapter only when the answer is a JSON array, and onStop drops the list and adapter
 * references.
 */
package com.beldario.appid1679.binder_module;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.SubActivity;

import org.json.simple.JSONArray;

public class NewBindActivity extends SubActivity {

    BinderListAdapter adapter;
    ListView listView;

    public void loadUrl() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        MyTaskGet taskGet = new MyTaskGet(NewBindActivity.this, "BindActivity");

        // Without a url extra nothing is requested and the list stays empty.
        if (url != null) {
            taskGet.execute(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binder);
        super.loadLeftMenu();
        loadUrl();
    }

    /** The loaded JSON array of {name, package}; null when loading failed. */
    public void onDataLoaded(Object json) {
        if (json instanceof JSONArray) {
            listView = (ListView) findViewById(R.id.binder_listview);
            adapter = new BinderListAdapter(this, (JSONArray) json);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The references are cleared on stop; a later onDataLoaded builds new ones.
        listView = null;
        adapter = null;
    }

    @Override
    public void setActionBarTitle() {
    }
}

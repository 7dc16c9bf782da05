package com.beldario.appid1679.map_module;

import android.util.SparseArray;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.UserTable;

import java.util.HashMap;

/**
 * The user's favourites and own points from user_db, on the same tabs as MapActivity; a long press
 * on the online map adds an own point.
 */
public class FavoriteMapActivity extends MapActivity {

  @Override
  SparseArray<HashMap<String, String>> selectItems(String like) {
    return select(new UserTable(this), "(favorite=? OR user_point=?) AND name LIKE ?", "1", "1",
        like == null ? "%" : like);
  }

  @Override
  public void setActionBarTitle() {
    setTitle(R.string.default_favorite);
  }
}

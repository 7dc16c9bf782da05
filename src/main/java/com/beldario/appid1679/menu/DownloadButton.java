/*
 * A Button whose label and click action both follow its type string. setType updates the type and
 * the text together. bindClickAction installs a single listener that reads type when clicked, so
 * later setType calls change what the same listener does. Each click logs an analytics event and
 * then either starts a download, stops the running one, or deletes target after the user confirms.
 * The cancel and delete cases also refresh the owner's vector or raster state.
 */
package com.beldario.appid1679.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.preferences.SettingsActivity;

import java.io.File;

/**
 * Download, cancel or delete button of an offline map in the settings. Its type is
 * "startDownload", "cancel" (with the percentage done) or "delete".
 */
public class DownloadButton extends Button {
  String type = "startDownload";

  public DownloadButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * progress is only shown for "cancel": setType("cancel", 42) shows the cancel text followed by "
   * 42%". Any other type shows the download label.
   */
  public void setType(String type, int progress) {
    this.type = type;
    if (type.equals("cancel")) {
      setText(getContext().getString(R.string.default_cancel) + " " + progress + "%");
    } else if (type.equals("delete")) {
      setText(R.string.default_delete);
    } else {
      setText(R.string.download_button_download);
    }
  }

  /**
   * Depth-first, so a folder's children are removed before the folder itself. For a plain file
   * listFiles gives null and only the file is deleted.
   */
  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }

  private static void refresh(SettingsActivity owner, boolean isVector) {
    if (isVector) {
      owner.refreshVectorState();
    } else {
      owner.refreshMbtilesState();
    }
  }

  /**
   * target is what "delete" removes: the vector map's folder or the raster file.
   */
  public void bindClickAction(final Activity activity, final SettingsActivity owner, final File target,
      final EasyTracker tracker, final boolean isVector) {
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The event's action is the type at click time.
        tracker.send(MapBuilder.createEvent("settings", isVector ? "vector map" : "raster map", type, null).build());
        if (type.equals("startDownload")) {
          if (isVector) {
            owner.startVectorDownload();
          } else {
            owner.startMbtilesDownload();
          }
        } else if (type.equals("cancel")) {
          // The helper is told 0 for the vector map and 1 for the raster one.
          owner.downloadHelper.stopDownload(isVector ? 0 : 1);
          refresh(owner, isVector);
        } else {
          // Nothing is deleted unless the user picks Yes; No just closes the dialog.
          new AlertDialog.Builder(activity)
              .setMessage(R.string.delete_question)
              .setPositiveButton(R.string.default_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  delete(target);
                  refresh(owner, isVector);
                }
              })
              .setNegativeButton(R.string.default_no, null)
              .show();
        }
      }
    });
  }
}

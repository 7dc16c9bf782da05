// Stand-in for Google Play services GoogleApiClient (not served): connect() succeeds at once and
// calls onConnected on the caller's thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  private final Context context;
  private final List<ConnectionCallbacks> callbacks;
  private boolean connected;

  GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
    this.context = context;
    this.callbacks = callbacks;
  }

  public Context getContext() {
    return context;
  }

  public void connect() {
    connected = true;
    // Each connect call runs every callback again, even when already connected; the library's
    // connect does nothing then.
    for (ConnectionCallbacks c : callbacks) {
      c.onConnected(null);
    }
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static final class Builder {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

    public Builder(Context context) {
      this.context = context;
    }

    /**
     * The API is ignored; the library's client connects only the APIs added.
     */
    public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
      callbacks.add(listener);
      return this;
    }

    /** Connecting never fails here, so the listener is never called. */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(context, callbacks);
    }
  }
}

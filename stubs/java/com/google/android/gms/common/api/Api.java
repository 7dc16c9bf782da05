// Stand-in for Google Play services Api (not served): only names an API to add to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
  public interface ApiOptions {
    interface NotRequiredOptions extends ApiOptions {
    }

    final class NoOptions implements NotRequiredOptions {
      private NoOptions() {
      }
    }
  }
}

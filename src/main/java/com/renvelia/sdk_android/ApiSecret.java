/*
 * Carries the SDK token and user identifier given to Renvelia.Builder; Renvelia.init writes both
 * into the default shared preferences.
 */
package com.renvelia.sdk_android;

import androidx.annotation.NonNull;

public class ApiSecret {
  private String sdkToken;
  private String userIdentify;

  public ApiSecret(@NonNull String sdkToken, @NonNull String userIdentify) {
    this.sdkToken = sdkToken;
    // A null identifier is stored as "unknown"; a null token is kept as is and rejected later by
    // Builder.init.
    this.userIdentify = userIdentify == null ? "unknown" : userIdentify;
  }

  public String getSdkToken() {
    return sdkToken;
  }

  public String getUserIdentify() {
    return userIdentify;
  }
}

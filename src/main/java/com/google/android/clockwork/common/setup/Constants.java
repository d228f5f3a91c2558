/*
 * Builds the setup feature's message paths by prefixing a path with a feature segment after
 * validating both.
 */
package com.google.android.clockwork.common.setup;

import android.text.TextUtils;

/**
 * Constants shared between setup clients and server implementations
 */
public final class Constants {
  /**
   * The Path used to make the Channel API request
   */
  public static final String SETUP_CHANNEL = pathWithFeature("setup", "/channel");

  /**
   * Path used to make all RPC calls
   */
  public static final String RPC_PATH =
          pathWithFeature("setup", "/rpc");

  /**
   * Example: ("setup", "/channel") yields "/setup/channel". The path is checked before the
   * feature, and TextUtils.isEmpty treats null as empty, so a null path throws
   * IllegalArgumentException before startsWith is reached.
   */
  public static String pathWithFeature(String feature, String path) {
    if (TextUtils.isEmpty(path)) {
      throw new IllegalArgumentException("you must supply a non-empty path");
    }

    if (!path.startsWith("/")) {
      throw new IllegalArgumentException("the supplied path must start with /");
    }

    if (path.startsWith("//")) {
      throw new IllegalArgumentException("the supplied path must not start with //");
    }

    if (TextUtils.isEmpty(feature)) {
      throw new IllegalArgumentException("you must supply a non-empty feature");
    }

    return "/" + feature + path;
  }
}

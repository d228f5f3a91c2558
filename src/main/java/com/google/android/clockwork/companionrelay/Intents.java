/*
 * Builds explicit intents that ask the CompanionRelayService component to relay a request. Each
 * public overload builds on the next simpler one and adds extras, so all of them share the same
 * action and target component.
 */
package com.google.android.clockwork.companionrelay;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.clockwork.common.platform.UsedByPlatform;

/** Intents related to relaying RPCs from wearable settings to phone. */
public class Intents {

  @UsedByPlatform
  public static final ComponentName COMPANION_RELAY_INTENT_SERVICE_COMPONENT =
      new ComponentName(
          "com.google.android.wearable.app", "com.google.android.clockwork.home.CompanionRelayService");

  public static Intent getRelayRpcIntent(String path, Bundle requestData, Bundle callbackBundle) {
    Intent intent = getRelayRpcIntent(path, requestData);
    // The callback bundle goes under "callbackBundle", next to the "path" and "requestData" extras
    // set by the two-argument overload.
    intent.putExtra("callbackBundle", callbackBundle);
    return intent;
  }

  public static Intent getRelayRpcIntent(String path, Bundle requestData) {
    Intent intent = getRelayRpcIntent();
    intent.putExtra("path", path);
    intent.putExtra("requestData", requestData);
    return intent;
  }

  private static Intent getRelayRpcIntent() {
    // Setting the component makes the intent explicit, so only CompanionRelayService in that
    // package receives it.
    return new Intent("com.google.android.clockwork.settings.RELAY_RPC_TO_COMPANION")
        .setComponent(COMPANION_RELAY_INTENT_SERVICE_COMPONENT);
  }
}

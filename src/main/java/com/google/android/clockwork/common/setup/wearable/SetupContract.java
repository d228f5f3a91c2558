package com.google.android.clockwork.common.setup.wearable;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A URI-based interface for interacting with Setup settings that are stored on the wearable.
 */
public class SetupContract {
    /** A URI to query the current Setup status of the wearable. */
    public static final Uri STATUS_URI =
            new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority("com.google.android.wearable.setup")
                    .path("status")
                    .build();

    /** A URI to query the current optin status of different wearable settings. */
    public static final Uri OPTINS_URI =
            new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority("com.google.android.wearable.setup")
                    .path("optins")
                    .build();

    /** A URI for the commands issued to the wearable. */
    public static final Uri COMMANDS_URI =
            new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority("com.google.android.wearable.setup")
                    .path("commands")
                    .build();
}

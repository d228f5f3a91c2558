package com.google.android.gms;

/** Resource ids of the com.google.android.gms library, one nested class per resource type. */
public final class R {

    /*
     * Holds the integer resource IDs of two drawables, assigned once in a static initializer.
     */
    public static final class drawable {
        public static final int common_full_open_on_phone;
        public static final int common_ic_googleplayservices;

        static {
            common_full_open_on_phone = 2130837607;
            common_ic_googleplayservices = 2130837628;
        }

        public drawable() {
        }
    }

    /**
     * Holds the integer resource IDs of the string resources this package refers to, one public static
     * final field per string. The fields carry no initializer of their own; every one is assigned in
     * the static block below when the class is first initialized. Because of that they are not
     * compile-time constants, so code that reads them loads the field at run time instead of having
     * the number copied into it. Nothing else lives here, and the values are only ever read.
     */
    public static final class string {
        public static final int common_google_play_services_api_unavailable_text;
        public static final int common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button;
        public static final int common_google_play_services_install_text_phone;
        public static final int common_google_play_services_install_text_tablet;
        public static final int common_google_play_services_install_title;
        public static final int common_google_play_services_invalid_account_text;
        public static final int common_google_play_services_invalid_account_title;
        public static final int common_google_play_services_network_error_text;
        public static final int common_google_play_services_network_error_title;
        public static final int common_google_play_services_notification_ticker;
        public static final int common_google_play_services_resolution_required_text;
        public static final int common_google_play_services_resolution_required_title;
        public static final int common_google_play_services_restricted_profile_text;
        public static final int common_google_play_services_restricted_profile_title;
        public static final int common_google_play_services_sign_in_failed_text;
        public static final int common_google_play_services_sign_in_failed_title;
        public static final int common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text;
        public static final int common_google_play_services_unsupported_title;
        public static final int common_google_play_services_update_button;
        public static final int common_google_play_services_update_text;
        public static final int common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text;
        public static final int common_google_play_services_updating_title;
        public static final int common_google_play_services_wear_update_text;
        public static final int common_open_on_phone;

        static {
            // Apart from common_google_play_services_unknown_issue, the IDs rise by one in declaration
            // order, and no two fields share a value.
            common_google_play_services_api_unavailable_text = 2131558438;
            common_google_play_services_enable_button = 2131558439;
            common_google_play_services_enable_text = 2131558440;
            common_google_play_services_enable_title = 2131558441;
            common_google_play_services_install_button = 2131558442;
            common_google_play_services_install_text_phone = 2131558443;
            common_google_play_services_install_text_tablet = 2131558444;
            common_google_play_services_install_title = 2131558445;
            common_google_play_services_invalid_account_text = 2131558446;
            common_google_play_services_invalid_account_title = 2131558447;
            common_google_play_services_network_error_text = 2131558448;
            common_google_play_services_network_error_title = 2131558449;
            common_google_play_services_notification_ticker = 2131558450;
            common_google_play_services_resolution_required_text = 2131558451;
            common_google_play_services_resolution_required_title = 2131558452;
            common_google_play_services_restricted_profile_text = 2131558453;
            common_google_play_services_restricted_profile_title = 2131558454;
            common_google_play_services_sign_in_failed_text = 2131558455;
            common_google_play_services_sign_in_failed_title = 2131558456;
            // This one breaks the run: its value is one below the first field's rather than one above
            // the previous field's.
            common_google_play_services_unknown_issue = 2131558437;
            common_google_play_services_unsupported_text = 2131558457;
            common_google_play_services_unsupported_title = 2131558458;
            common_google_play_services_update_button = 2131558459;
            common_google_play_services_update_text = 2131558460;
            common_google_play_services_update_title = 2131558461;
            common_google_play_services_updating_text = 2131558462;
            common_google_play_services_updating_title = 2131558463;
            common_google_play_services_wear_update_text = 2131558464;
            common_open_on_phone = 2131558465;
        }

        /**
         * The class holds only static fields, so an instance carries no state.
         */
        public string() {
        }
    }
}

package org.jboss.aerogear.android.unifiedpush;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 0x7f0100c7;
        public static final int cameraTargetLat = 0x7f0100c8;
        public static final int cameraTargetLng = 0x7f0100c9;
        public static final int cameraTilt = 0x7f0100ca;
        public static final int cameraZoom = 0x7f0100cb;
        public static final int mapType = 0x7f0100c6;
        public static final int uiCompass = 0x7f0100cd;
        public static final int uiRotateGestures = 0x7f0100ce;
        public static final int uiScrollGestures = 0x7f0100cf;
        public static final int uiTiltGestures = 0x7f0100d0;
        public static final int uiZoomControls = 0x7f0100d1;
        public static final int uiZoomGestures = 0x7f0100d2;
        public static final int useViewLifecycle = 0x7f0100d3;
        public static final int zOrderOnTop = 0x7f0100d4;
    }
    public static final class color {
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020054;
        public static final int powered_by_google_dark = 0x7f02007a;
        public static final int powered_by_google_light = 0x7f02007b;
    }
    public static final class id {
        public static final int hybrid = 0x7f0d0030;
        public static final int none = 0x7f0d001a;
        public static final int normal = 0x7f0d0016;
        public static final int satellite = 0x7f0d0031;
        public static final int terrain = 0x7f0d0032;
        public static final int wrap_content = 0x7f0d0026;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0e0004;
    }
    public static final class string {
        public static final int app_name = 0x7f0700cb;
        public static final int common_google_play_services_enable_button = 0x7f070013;
        public static final int common_google_play_services_enable_text = 0x7f070014;
        public static final int common_google_play_services_enable_title = 0x7f070015;
        public static final int common_google_play_services_install_button = 0x7f070016;
        public static final int common_google_play_services_install_title = 0x7f070018;
        public static final int common_google_play_services_notification_ticker = 0x7f07001a;
        public static final int common_google_play_services_unknown_issue = 0x7f07001b;
        public static final int common_google_play_services_unsupported_text = 0x7f07001c;
        public static final int common_google_play_services_update_button = 0x7f07001d;
        public static final int common_google_play_services_update_text = 0x7f07001e;
        public static final int common_google_play_services_update_title = 0x7f07001f;
        public static final int common_open_on_phone = 0x7f070022;
        public static final int common_signin_button_text = 0x7f070023;
        public static final int common_signin_button_text_long = 0x7f070024;
    }
    public static final class style {
    }
    public static final class styleable {
        public static final int[] MapAttrs = { 0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce, 0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2, 0x7f0100d3, 0x7f0100d4, 0x7f0100d5, 0x7f0100d6 };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
    }
}

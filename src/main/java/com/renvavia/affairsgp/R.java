package com.renvavia.affairsgp;

public final class R {
    private R() {}

    public static final class drawable {
        public static int unity_static_splash = 2131165792;
        private drawable() {}
    }

    public static final class id {
        public static int unitySurfaceView = 2131231752;
        private id() {}
    }

    public static final class mipmap {
        public static int app_icon = 2131623936;
        public static int app_icon_round = 2131623937;
        public static int ic_notification = 2131623938;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131820578;
        public static int default_web_client_id = 2131820652;
        public static int game_view_content_description = 2131820689;
        public static int gcm_defaultSenderId = 2131820690;
        public static int google_api_key = 2131820691;
        public static int google_app_id = 2131820692;
        public static int google_crash_reporting_api_key = 2131820693;
        public static int google_storage_bucket = 2131820694;
        public static int project_id = 2131821019;
        private string() {}
    }

    public static final class style {
        public static int BaseUnityTheme = 2131886371;
        public static int UnityThemeSelector = 2131886962;
        public static int UnityThemeSelector_Translucent = 2131886963;
        private style() {}
    }

    public static final class xml {
        public static int hs__provider_paths = 2132017153;
        public static int network_security_config_debug = 2132017159;
        public static int network_security_config_release = 2132017160;
        private xml() {}
    }
}

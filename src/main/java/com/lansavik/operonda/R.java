package com.lansavik.operonda;

public final class R {
    private R() {
    }


    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 0x7f050044;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int background = 0x7f070051;
        public static int ic_emergency_notification = 0x7f070076;
        public static int ic_launcher_foreground = 0x7f070077;
        public static int launch_background = 0x7f07007b;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0c0000;
        public static int ic_loader = 0x7f0c0001;
    }

    public static final class raw {
        private raw() {
        }

        public static int alarm = 0x7f0d0000;
        public static int keep = 0x7f0d0003;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0e001e;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0e0026;
        public static int default_web_client_id = 0x7f0e003b;
        public static int firebase_database_url = 0x7f0e004a;
        public static int gcm_defaultSenderId = 0x7f0e004b;
        public static int google_api_key = 0x7f0e004c;
        public static int google_app_id = 0x7f0e004d;
        public static int google_crash_reporting_api_key = 0x7f0e004e;
        public static int google_storage_bucket = 0x7f0e004f;
        public static int project_id = 0x7f0e0072;
    }

    public static final class style {
        private style() {
        }

        public static int LaunchTheme = 0x7f0f00a2;
        public static int NormalTheme = 0x7f0f00a3;
    }
}

package net.pelvavo.antimatter;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131755037;
        public static int react_native_dev_server_ip = 2131755222;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820557;
        public static int Theme_App_SplashScreen = 2131821146;

        private style() {
        }
    }

    public static final class color {
        public static int colorPrimary = 2131034161;
        public static int iconBackground = 2131034210;
        public static int splashscreen_background = 2131035052;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165331;
        public static int rn_edit_text_material = 2131165420;
        public static int splashscreen_logo = 2131165421;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131296325;

        private integer() {
        }
    }

    public static final class raw {
        public static int _antimatter_public_fonts_captureit = 2131689472;
        public static int keep = 2131689473;

        private raw() {
        }
    }
}

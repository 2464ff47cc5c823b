package com.pelvaro.sdk360ane;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
    }
    public static final class string {
        public static int app_name=0x7f030000;
    }
    public static final class style {
        /*

        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
     */
        public static int AppBaseTheme=0x7f040000;
        /*

        Application theme.
     */
        public static int AppTheme=0x7f040001;
    }
}

package com.example.kzxywidget;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static int textColor=0x7f050000;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f060000;
        public static int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static int bg=0x7f020000;
        public static int ic_launcher=0x7f020001;
        public static int icon=0x7f020002;
        public static int role=0x7f020003;
    }
    public static final class id {
        public static int RelativeLayout1=0x7f0a0000;
        public static int action_settings=0x7f0a0004;
        public static int imageBg=0x7f0a0001;
        public static int imageRole=0x7f0a0002;
        public static int textView1=0x7f0a0003;
    }
    public static final class layout {
        public static int kzxywidget=0x7f030000;
    }
    public static final class menu {
        public static int main=0x7f090000;
    }
    public static final class string {
        public static int action_settings=0x7f070001;
        public static int app_name=0x7f070000;
        public static int hello_world=0x7f070002;
    }
    public static final class style {
        /*

        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
     */
        public static int AppBaseTheme=0x7f080000;
        /*

        Application theme.
     */
        public static int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static int info=0x7f040000;
    }
}

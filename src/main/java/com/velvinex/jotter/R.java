package com.velvinex.jotter;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int header=0x7f020001;
        public static final int homelogo=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int jottericon=0x7f020004;
        public static final int left_separated_button=0x7f020005;
        public static final int shadow_down=0x7f020006;
        public static final int textfield_background=0x7f020007;
        public static final int texture_background=0x7f020008;
    }
    public static final class id {
        public static final int EmailAddress=0x7f060004;
        public static final int JotField=0x7f060005;
        public static final int SendButton=0x7f060003;
        public static final int TakePicture=0x7f060002;
        public static final int gallerylayout=0x7f060000;
        public static final int preview=0x7f060001;
        public static final int prefs_menu_item=0x7f060006;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int jot=0x7f030001;
        public static final int menu=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int feedback=0x7f050002;
        public static final int hello=0x7f050000;
        public static final int preferences=0x7f050003;
        public static final int preferences_activity_name=0x7f050004;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}

package com.fenbenia.Notifications;

public final class R {

    private R() {}

    public static final class color {

        public static final int body_color = 2131099715;

        public static final int title_color = 2131099833;

        private color() {}
    }

    public static final class drawable {

        public static final int background = 2131230953;

        public static final int default_icon = 2131231004;

        public static final int small_icon = 2131231057;

        private drawable() {}
    }

    public static final class id {

        public static final int app_background = 2131361911;

        public static final int big_icon = 2131361940;

        public static final int content_text = 2131361977;

        public static final int content_title = 2131361978;

        public static final int small_icon = 2131362144;

        private id() {}
    }

    public static final class layout {

        public static final int custom_large_notification = 2131558455;

        public static final int custom_small_notification = 2131558456;

        private layout() {}
    }

    public static final class string {

        public static final int app_name = 2131886169;

        private string() {}
    }
}

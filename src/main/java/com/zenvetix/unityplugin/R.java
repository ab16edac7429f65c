package com.zenvetix.unityplugin;

public final class R {

    private R() {}

    public static final class drawable {

        public static final int small_icon = 2131231057;

        private drawable() {}
    }

    public static final class xml {

        public static final int hh_merged_backup_rules = 2132082693;

        private xml() {}
    }
}

package com.dji.robomaster.resources;

public final class R {

    private R() {
    }

    public static final class xml {
        public static final int accessory_filter = 2130968576;
        public static final int file_paths = 2130968577;

        private xml() {
        }
    }
}

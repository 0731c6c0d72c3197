package com.startapp.startappsdk;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int com_startapp_sdk_webview = 2131165186;

        private layout() {
        }
    }
}

package com.valvotia.creativehealthsdkwx;

public final class R {

    private R() {}

    public static final class string {

        public static final int app_name = 2131492896;

        private string() {}
    }
}

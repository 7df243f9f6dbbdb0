package com.calbelia.mafamily;

public final class Manifest {

    /**
     * Permission names as plain strings, for permission checks and requests in code.
     */
    public static final class permission {

        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

        public static final String MESSAGE = "org.agoo.android.permission.MESSAGE";
    }
}

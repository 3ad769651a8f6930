/*
 * Holds the permission string constant for the Baidu location SDK.
 */
package com.drarerel.ecsh;

public final class Manifest {
    public static final class permission {
        /**
         * for baidu location sdk
         *
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}

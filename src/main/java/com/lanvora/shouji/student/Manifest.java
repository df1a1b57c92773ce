/*
 * String constants naming the permissions the app uses: network state, internet, and one scoped to
 * the app's own package.
 */
package com.lanvora.shouji.student;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_NETWORK_STATE="android.permission.ACCESS_NETWORK_STATE";
        public static final String INTERNET="android.permission.INTERNET";
        public static final String JPUSH_MESSAGE="com.lanvora.shouji.student.permission.JPUSH_MESSAGE";
    }
}

/*
 * Holds the app's custom permission name as a string constant.
 */
package com.brivivex.edu.babysong;

/**自定义权限 */
public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.brivivex.edu.babysong.permission.MIPUSH_RECEIVE";
    }
}

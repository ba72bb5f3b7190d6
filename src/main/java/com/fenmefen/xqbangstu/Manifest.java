/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.fenmefen.xqbangstu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.fenmefen.xqbangstu.permission.JPUSH_MESSAGE";
    }
}

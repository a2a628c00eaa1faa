/*
 * Holds permission name strings as public constants inside a nested permission class, nothing
 * else.
 */
package com.veldanor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.wallet.mee.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.veldanor.main.permission.MAPS_RECEIVE";
    }
}

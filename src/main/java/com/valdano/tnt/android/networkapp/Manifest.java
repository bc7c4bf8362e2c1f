/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.valdano.tnt.android.networkapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.valdano.tnt.android.networkapp.permission.C2D_MESSAGE";
    }
}

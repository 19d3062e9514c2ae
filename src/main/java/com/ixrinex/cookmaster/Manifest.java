/*
 * Holds one permission name constant, the app's C2D_MESSAGE permission.
 */
package com.ixrinex.cookmaster;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.ixrinex.cookmaster.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the C2D_MESSAGE permission name as a constant.
 */
package com.gallevex.olaholah;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gallevex.olaholah.permission.C2D_MESSAGE";
    }
}

package com.gallevex.olaholah.resources;

/**
 * This uses the same permission string as com.gallevex.olaholah.Manifest, so both must be changed
 * together.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gallevex.olaholah.permission.C2D_MESSAGE";
    }
}

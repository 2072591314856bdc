/*
 * Constant names for two platform permission strings, grouped as Manifest.permission.
 */
package com.soltalix.aiyou;

public final class Manifest {
    public static final class permission {
        public static final String DELETE_PACKAGES="android.permission.DELETE_PACKAGES";
        public static final String INSTALL_PACKAGES="android.permission.INSTALL_PACKAGES";
    }
}

/*
 * Holds the app's C2D message permission name as a constant.
 */
package com.jalnovex.pbkv.axmg1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalnovex.pbkv.axmg1.permission.C2D_MESSAGE";
    }
}

/*
 * Holds permission names as string constants, two in this application's own namespace and three
 * standard Android ones, for code that refers to them by field.
 */
package ir.weldavex.user;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.weldavex.user.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String MAPS_RECEIVE = "ir.weldavex.user.permission.MAPS_RECEIVE";
        public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
        public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    }
}

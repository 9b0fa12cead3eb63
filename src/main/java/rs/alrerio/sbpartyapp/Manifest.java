/*
 * Holds the app's two custom permission names as string constants, both prefixed with its package.
 */
package rs.alrerio.sbpartyapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="rs.alrerio.sbpartyapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="rs.alrerio.sbpartyapp.permission.MAPS_RECEIVE";
    }
}

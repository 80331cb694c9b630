/*
 * Declares the app's custom push-messaging permission name as a constant.
 */
package no.ixsalio.osl;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "no.ixsalio.osl.permission.C2D_MESSAGE";
    }
}

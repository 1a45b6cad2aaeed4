/*
 * Exposes one permission name as a constant string under a nested permission class.
 */
package br.com.brivalix;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_EXTERNAL_STORAGE="WRITE_EXTERNAL_STORAGE";
    }
}

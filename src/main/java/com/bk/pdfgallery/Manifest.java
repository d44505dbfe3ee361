/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.bk.pdfgallery;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.bk.pdfgallery.permission.C2D_MESSAGE";
    }
}

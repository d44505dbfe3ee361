// Stand-in for com.github.mhiew:pdfium-android's class, on the test class path only (see README).
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}

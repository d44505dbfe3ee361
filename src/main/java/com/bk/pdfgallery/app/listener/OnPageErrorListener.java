/*
 * Receives a page's zero-based index and the error that stopped it rendering.
 */
package com.bk.pdfgallery.app.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}

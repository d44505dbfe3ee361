/*
 * Receives the zero-based current page and the page count from PDFView.
 */
package com.bk.pdfgallery.app.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}

/*
 * Told the document's page count once PDFView has finished loading it.
 */
package com.bk.pdfgallery.app.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}

/*
 * Callback that receives a failure as a Throwable.
 */
package com.bk.pdfgallery.app.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}

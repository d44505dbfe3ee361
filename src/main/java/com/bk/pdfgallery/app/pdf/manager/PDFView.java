/*
 * Shows a PDF through PdfiumCore as a vertical RecyclerView list of page bitmaps. fromFile returns
 * a Configurator that collects settings through chained setters. Its load opens the document on a
 * worker thread, then posts back to the UI thread to install the document and make itself this
 * view's adapter. The open document, page count and current page live on the PDFView and are
 * shared by whichever Configurator is current. onScrolled reports page changes through that
 * adapter's listener.
 */
package com.bk.pdfgallery.app.pdf.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bk.pdfgallery.app.listener.OnLoadCompleteListener;
import com.bk.pdfgallery.app.listener.OnPageChangeListener;
import com.bk.pdfgallery.app.listener.OnPageErrorListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** A PDF's pages one under another, each drawn at the view's width when shown. */
public class PDFView extends RecyclerView {
    PdfiumCore pdfiumCore;
    PdfDocument pdfDocument;
    /**
     * pageCount is the loaded document's total and also the adapter's item count. currentPage is
     * the last page reported, so repeated scroll events report each page only once.
     */
    int pageCount, currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pdfiumCore = new PdfiumCore(context);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // At the end, the last page is current even if another shows above it.
        int page = canScrollVertically(1) ? ((LinearLayoutManager) getLayoutManager())
                .findFirstVisibleItemPosition() : pageCount - 1;
        // NO_POSITION comes back when no row is laid out, and is never reported. Example: with
        // three pages scrolled to the bottom, page becomes 2 even if row 1 is the first visible.
        if (page != currentPage && page != NO_POSITION) {
            currentPage = page;
            ((Configurator) getAdapter()).onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    /**
     * Each call starts from the field defaults: page 0, no spacing, no password, annotations off
     * and no listeners.
     */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Both read the currently loaded document, so call them only after loadComplete.
     */
    public PdfDocument.Meta getDocumentMeta() {
        return pdfiumCore.getDocumentMeta(pdfDocument);
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return pdfiumCore.getTableOfContents(pdfDocument);
    }

    public interface OnPdfPasswordRequiredListener {
        void onEnterPassword();
    }

    /** One load's settings, then the adapter of its pages. */
    public class Configurator extends Adapter<ViewHolder> {
        File file;
        /**
         * defaultPage is zero-based; spacing is in dp and is converted to pixels for each row.
         */
        int defaultPage, spacing;
        String password;
        boolean annotationRendering;
        OnPageChangeListener onPageChangeListener;
        OnLoadCompleteListener onLoadCompleteListener;
        OnPageErrorListener onPageErrorListener;
        OnPdfPasswordRequiredListener onPasswordRequiredListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }

        public Configurator password(String text) { password = text; return this; }

        public Configurator onPageChange(OnPageChangeListener listener) { onPageChangeListener = listener; return this; }

        public Configurator enableAnnotationRendering(boolean enable) { annotationRendering = enable; return this; }

        public Configurator onLoad(OnLoadCompleteListener listener) { onLoadCompleteListener = listener; return this; }

        public Configurator spacing(int dp) { spacing = dp; return this; }

        public Configurator onPageError(OnPageErrorListener listener) { onPageErrorListener = listener; return this; }

        public Configurator onPasswordRequired(OnPdfPasswordRequiredListener listener) { onPasswordRequiredListener = listener; return this; }

        /** Opens the document off the UI thread, where a wrong password calls onEnterPassword. */
        public void load() {
            // Only the open runs off the UI thread; the result handling is posted back.
            new Thread(() -> {
                try {
                    PdfDocument document = pdfiumCore.newDocument(
                            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), password);
                    // Installation is posted so the view's fields and adapter change only on the
                    // UI thread.
                    post(() -> {
                        // A document from an earlier load is closed before being replaced.
                        if (pdfDocument != null) {
                            pdfiumCore.closeDocument(pdfDocument);
                        }
                        pdfDocument = document;
                        // pageCount must be set before setAdapter, because getItemCount reads it.
                        pageCount = pdfiumCore.getPageCount(document);
                        // Starting currentPage at defaultPage keeps the first scroll callback from
                        // reporting it again; the listener is told of it explicitly below.
                        currentPage = defaultPage;
                        setAdapter(this);
                        scrollToPosition(defaultPage);
                        onLoadCompleteListener.loadComplete(pageCount);
                        onPageChangeListener.onPageChanged(defaultPage, pageCount);
                    });
                } catch (PdfPasswordException e) {
                    // This runs on the loading thread, and the view's document fields are left as
                    // they were.
                    onPasswordRequiredListener.onEnterPassword();
                } catch (IOException e) {
                    // Other open failures are only printed; no listener is told.
                    e.printStackTrace();
                }
            }).start();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(getContext());
            // Padding below each page makes the gap between pages: spacing 10 at density 2.0 gives
            // 20 px.
            view.setPadding(0, 0, 0, (int) (spacing * getResources().getDisplayMetrics().density));
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int page) {
            ImageView view = (ImageView) holder.itemView;
            // Cleared first so a recycled view does not keep showing an earlier page while this
            // one draws or if drawing fails.
            view.setImageBitmap(null);
            try {
                pdfiumCore.openPage(pdfDocument, page);
                // Each page is drawn at the view's width, and its height follows the page's aspect
                // ratio. A 612x792-point page at 1080 px wide gets 1080*792/612 = 1397 px, because
                // integer division drops the fraction.
                int width = getWidth();
                int height = width * pdfiumCore.getPageHeightPoint(pdfDocument, page)
                        / pdfiumCore.getPageWidthPoint(pdfDocument, page);
                // A new bitmap is made on every bind; a view width of 0 makes createBitmap throw,
                // which lands in the catch below.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(pdfDocument, bitmap, page, 0, 0, width, height, annotationRendering);
                view.setImageBitmap(bitmap);
            } catch (Exception e) {
                // Any failure, including one from opening the page, is passed on with its page
                // index, and the row stays blank.
                onPageErrorListener.onPageError(page, e);
            }
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
}

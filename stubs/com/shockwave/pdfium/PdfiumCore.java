// Stand-in for com.github.mhiew:pdfium-android's renderer, whose native libraries cannot load on
// the JVM; on the test class path only (see README). PDFBox does the work.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    /**
     * The context is ignored here; the library reads screen density from it.
     */
    public PdfiumCore(Context ctx) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try {
            return new PdfDocument(PDDocument.load(new FileInputStream(fd.getFileDescriptor()), password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        } finally {
            // This stub closes the descriptor at once; the library keeps it open until
            // closeDocument.
            fd.close();
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /**
     * Nothing is opened here; the library opens the page natively and returns its pointer.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    /**
     * This works here without openPage, unlike the library, which gives 0 for a page not opened.
     */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) doc.document.getPage(index).getCropBox().getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) doc.document.getPage(index).getCropBox().getHeight();
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        var image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        var g = image.createGraphics();
        g.setBackground(Color.WHITE); // PDFBox clears the page's area with it
        g.translate(startX, startY);
        var renderer = new PDFRenderer(doc.document);
        if (!renderAnnot) {
            renderer.setAnnotationsFilter(annotation -> false);
        }
        try {
            renderer.renderPageToGraphics(pageIndex, g, (float) drawSizeX / getPageWidthPoint(doc, pageIndex),
                    (float) drawSizeY / getPageHeightPoint(doc, pageIndex));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        var meta = new PdfDocument.Meta();
        meta.title = doc.document.getDocumentInformation().getTitle();
        return meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return bookmarks(doc.document, doc.document.getDocumentCatalog().getDocumentOutline());
    }

    private List<PdfDocument.Bookmark> bookmarks(PDDocument document, PDOutlineNode node) {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        for (PDOutlineItem item : node == null ? List.<PDOutlineItem>of() : node.children()) {
            var bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            try {
                bookmark.pageIdx = document.getPages().indexOf(item.findDestinationPage(document));
            } catch (Exception e) { // no page
                bookmark.pageIdx = -1;
            }
            bookmark.children.addAll(bookmarks(document, item));
            list.add(bookmark);
        }
        return list;
    }
}

// Stand-in for com.github.mhiew:pdfium-android's class, on the test class path only (see README).
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }

    /**
     * Only a title here; the library's Meta also has author, subject and dates.
     */
    public static class Meta {
        String title;

        public String getTitle() { return title; }
    }

    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() { return children; }

        public boolean hasChildren() { return !children.isEmpty(); }

        public String getTitle() { return title; }

        public long getPageIdx() { return pageIdx; }
    }
}

/*
 * Immutable name and full path of one found PDF; deletion uses the path.
 */
package com.bk.pdfgallery.app.model;

public class PdfInfo {
    private final String fileName;
    private final String filePath;

    public PdfInfo(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}

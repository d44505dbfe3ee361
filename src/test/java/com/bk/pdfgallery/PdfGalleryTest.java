/*
 * Robolectric tests of the list screen and the viewer, run against files written to the emulated
 * external storage. List tests create empty files named like PDFs and other files, launch
 * PdfListActivity, and drive it through the search field, reading back the visible row names.
 * Viewer tests build real PDFs with PDFBox and start PDFViewActivity with the path and name
 * extras. They wait for the background load, then check the toolbar title, rendered pixels, logs,
 * dialogs and started intents.
 */
package com.bk.pdfgallery;

import static android.view.WindowManager.LayoutParams.*;
import static com.bk.pdfgallery.Start.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.encryption.*;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PdfGalleryTest {
    /**
     * The emulated external storage root, which is the directory PdfListActivity scans.
     */
    File storage = Environment.getExternalStorageDirectory();
    PdfListActivity list;

    /**
     * The files are left empty because the list only looks at names. notes.txt checks that other
     * extensions are left out; sub/B.PDF checks that subfolders and upper-case extensions are
     * found.
     */
    PdfListActivity startList() throws Exception {
        new File(storage, "sub").mkdirs();
        for (String name : new String[]{"a.pdf", "sub/B.PDF", "notes.txt"}) {
            new File(storage, name).createNewFile();
        }
        // setupActivity drives create, start and resume, so the scan and the first layout are done
        // when it returns.
        return list = Robolectric.setupActivity(PdfListActivity.class);
    }

    String search(String text) {
        list.etSearch.setText(text);
        // Idling lets the filter's update and the new layout run before the rows are read.
        ShadowLooper.idleMainLooper();
        // Only laid-out children are read, and the TreeSet sorts them by character code, so B.PDF
        // comes before a.pdf.
        var rows = new TreeSet<String>();
        for (int i = 0; i < list.rvPdf.getChildCount(); i++) {
            rows.add(((TextView) list.rvPdf.getChildAt(i).findViewById(R.id.tv_pdf_name)).getText().toString());
        }
        return rows.toString();
    }

    // Pages inked at the bottom left, a bookmark to the last
    File pdf(String name, String title, String password, int pages) throws Exception {
        var document = new PDDocument();
        for (int i = 0; i < pages; i++) {
            document.addPage(new PDPage());
            try (var ink = new PDPageContentStream(document, document.getPage(i))) {
                // PDF coordinates start at the bottom left, so this 300-point square lands in the
                // lower left of the rendered bitmap.
                ink.addRect(0, 0, 300, 300);
                ink.fill();
            }
        }
        document.getDocumentInformation().setTitle(title);
        var end = new PDOutlineItem();
        end.setTitle("End");
        // This needs pages to be at least 1.
        end.setDestination(document.getPage(pages - 1));
        var outline = new PDDocumentOutline();
        outline.addLast(end);
        document.getDocumentCatalog().setDocumentOutline(outline);
        if (password != null) {
            // "owner" is the owner password and the given one is the user password, without which
            // the file does not open.
            document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
        }
        File file = new File(storage, name);
        document.save(file);
        return file;
    }

    PDFViewActivity open(File file) throws Exception {
        var intent = new Intent().putExtra("FilePath", file.getPath()).putExtra("FileName", file.getName());
        var viewer = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        // The viewer loads on a background thread, so this waits for a title or a password dialog.
        // For a file that does not exist it stops at once.
        idleUntil(() -> viewer.fileTitle != null || viewer.mAlertDialogForPassword != null || !file.exists());
        return viewer;
    }

    String title(String name, String title) throws Exception {
        return open(pdf(name, title, null, 1)).mToolbar.getTitle().toString();
    }

    @Test
    public void listsPdfFilesSpacedApart() throws Exception {
        startList();
        assertEquals("[B.PDF, a.pdf]", search(""));
        // A gap between the two rows' bounds shows the item decoration is applied.
        assertTrue(list.rvPdf.getChildAt(1).getTop() > list.rvPdf.getChildAt(0).getBottom());
    }

    @Test
    public void searchIgnoresCase() throws Exception {
        startList();
        // Lower-case b matches B.PDF, and a.pdf is hidden.
        assertEquals("[B.PDF]", search("b"));
        assertEquals("[B.PDF, a.pdf]", search(""));
    }

    @Test
    public void tapOpensViewer() throws Exception {
        startList();
        search("b");
        list.rvPdf.getChildAt(0).performClick();
        var intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), intent.getComponent().getClassName());
        // The full path of the file in the subfolder is sent, not just its name.
        assertEquals(storage + "/sub/B.PDF", intent.getStringExtra("FilePath"));
        assertEquals("B.PDF", intent.getStringExtra("FileName"));
    }

    @Test
    public void deleteWhileFiltered() throws Exception {
        startList();
        search("b");
        // Row 0 of the filtered list is B.PDF, so its delete button removes that file.
        list.rvPdf.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertFalse(new File(storage, "sub/B.PDF").exists());
        assertEquals("[]", search("b"));
        // Clearing the filter shows the file is gone from the whole list, not just from the
        // filtered rows.
        assertEquals("[a.pdf]", search(""));
    }

    @Test
    public void keyboardHelpers() throws Exception {
        startList().adjustPanSize();
        // Both flags are expected together in the window's soft input mode.
        assertEquals(SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_VISIBLE, list.getWindow().getAttributes().softInputMode);
        var imm = shadowOf((InputMethodManager) list.getSystemService(PdfListActivity.INPUT_METHOD_SERVICE));
        list.showSoftKeyboard();
        assertTrue(imm.isSoftInputVisible());
        shadowOf(list).setCurrentFocus(list.etSearch);
        list.hideSoftKeyboard();
        assertFalse(imm.isSoftInputVisible());
    }

    @Test
    public void viewShowsPagesTitleAndBookmarks() throws Exception {
        var viewer = open(pdf("report.pdf", "Report", null, 3));
        // The document title is followed by the one-based page number and the page count.
        assertEquals("Report 1 / 3", viewer.mToolbar.getTitle());
        ShadowLooper.idleMainLooper();
        var page = ((BitmapDrawable) ((ImageView) viewer.pdfView.getChildAt(0)).getDrawable()).getBitmap();
        // Ten pixels in from the bottom-left corner lies inside the inked square, so the pixel is
        // opaque black.
        assertEquals(0xFF000000, page.getPixel(10, page.getHeight() - 10));
        // Scrolling far past the end leaves the view unable to scroll down, so the last page is
        // reported.
        viewer.pdfView.scrollBy(0, 100000);
        assertEquals("Report 3 / 3", viewer.mToolbar.getTitle());
        // The bookmark points at the third page, logged with its zero-based index 2.
        assertEquals("- End, p 2", ShadowLog.getLogsForTag("PDFViewActivity").get(0).msg);
    }

    @Test
    public void titleIsCutOnlyOver13Characters() throws Exception {
        // With no title metadata the file name is shown. Anything over 13 characters keeps its
        // first 13 followed by an ellipsis, and exactly 13 is kept whole.
        assertEquals("averyverylong...  1 / 1", title("averyverylongname.pdf", null));
        assertEquals("Thirteen char 1 / 1", title("a.pdf", "Thirteen char"));
        assertEquals("Fourteen char...  1 / 1", title("a.pdf", "Fourteen chars"));
    }

    @Test
    public void missingFileShowsToast() throws Exception {
        // The relative path does not exist, so open stops waiting straight away.
        open(new File("missing.pdf"));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordDialog() throws Exception {
        File file = pdf("secret.pdf", "Secret", "pw", 1);
        var viewer = open(file);
        var openButton = viewer.mAlertDialogForPassword.findViewById(R.id.btn_open);
        // The open button stays disabled while the password field is empty.
        assertFalse(openButton.isEnabled());
        viewer.etPassword.setText("wrong");
        openButton.performClick();
        // The wrong password is tried in the background, so this waits for the field's error.
        idleUntil(() -> viewer.etPassword.getError() != null);
        assertEquals("Password Incorrect", viewer.etPassword.getError());
        assertTrue(viewer.mAlertDialogForPassword.isShowing());
        viewer.etPassword.setText("pw");
        openButton.performClick();
        idleUntil(() -> viewer.fileTitle != null);
        assertFalse(viewer.mAlertDialogForPassword.isShowing());
        assertEquals("Secret 1 / 1", viewer.mToolbar.getTitle());
        // A second viewer on the same file shows the dialog again, this time to test its exit
        // button.
        var exited = open(file);
        exited.mAlertDialogForPassword.findViewById(R.id.btn_exit).performClick();
        assertTrue(exited.isFinishing());
    }

    @Test
    public void shareSendsFile() throws Exception {
        File file = pdf("a.pdf", null, null, 1);
        var viewer = open(file);
        shadowOf(viewer).clickMenuItem(R.id.pickFile);
        var sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/pdf", sent.getType());
        // The file is shared as a file URI with the PDF MIME type.
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void upFinishes() throws Exception {
        var viewer = open(pdf("a.pdf", null, null, 1));
        // Home-as-up must be among the action bar's display options.
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}

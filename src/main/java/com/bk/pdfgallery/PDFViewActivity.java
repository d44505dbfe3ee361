/*
 * Shows one PDF, whose path and display name arrive as intent extras, and puts a short title with
 * the current page in the toolbar. Loading starts with an empty password. When the viewer reports
 * that a password is needed, onEnterPassword opens a dialog whose Open button reloads the same
 * file with the typed text, and a wrong entry only marks the field. loadComplete closes that
 * dialog, takes the title from the document metadata or the file name, and logs the bookmark tree;
 * onPageChanged then writes the title and page count on each page change. The toolbar menu can
 * share the file with other apps.
 */
package com.bk.pdfgallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bk.pdfgallery.app.listener.OnErrorListener;
import com.bk.pdfgallery.app.listener.OnLoadCompleteListener;
import com.bk.pdfgallery.app.listener.OnPageChangeListener;
import com.bk.pdfgallery.app.listener.OnPageErrorListener;
import com.bk.pdfgallery.app.pdf.manager.PDFView;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class PDFViewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener,
        OnPageErrorListener, OnErrorListener, PDFView.OnPdfPasswordRequiredListener {
    private final static String TAG = PDFViewActivity.class.getSimpleName();
    PDFView pdfView;
    Toolbar mToolbar;
    public String filePathInStr = "";
    /**
     * Page opened first, zero-based; every load, password retries included, starts from it.
     */
    Integer pageNumber = 0;
    String fileName;
    String fileTitle;
    File filePath;
    Uri uri;
    AlertDialog mAlertDialogForPassword;
    EditText etPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);
        pdfView = findViewById(R.id.pdf_view);

        filePathInStr = getIntent().getStringExtra("FilePath");
        fileName = getIntent().getStringExtra("FileName");

        // Long names are cut and marked; for example "AnnualReport2020.pdf" (20 characters)
        // becomes "AnnualReport2... ".
        if (fileName.length() > 13) {
            fileName = fileName.substring(0, 13) + "... ";
        }

        filePath = new File(filePathInStr);

        pdfView.setBackgroundColor(Color.LTGRAY);
        // For a missing file nothing is loaded, so no load or page callbacks follow and only the
        // toast tells the user.
        if (filePath.exists()) {
            displayFromFile(filePath, "");
        } else {
            Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
        }

        // The toolbar must become the action bar before onBack, which only acts when an action bar
        // exists.
        setSupportActionBar(mToolbar);
        onBack();
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pickFile:
                // Shares the open file as a file URI typed application/pdf, offered to any app
                // that accepts that type.
                Uri fileUri = Uri.fromFile(filePath);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(shareIntent);
                break;
        }
        // Falls through to BaseActivity, which closes the screen for the home item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initXmlView() {

    }

    private void displayFromFile(File file, String password) {

        // load() applies the chained options; this activity receives page changes, load
        // completion, page errors and password requests, with a gap of 10 between pages.
        pdfView.fromFile(file).defaultPage(pageNumber).password(password)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .spacing(10)
                .onPageError(this)
                .onPasswordRequired(this)
                .load();

    }

    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        // Depth-first walk in which each level adds one "-" to the prefix, so a top bookmark logs
        // as "- Intro, p 0" and its child as "-- Part, p 1".
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    public void handlePasswordDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(PDFViewActivity.this);
            // The dialog is kept in a field so loadComplete and onEnterPassword can check whether
            // it is showing and close it.
            mAlertDialogForPassword = builder.create();
            mAlertDialogForPassword.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.password_layout, null);
            TextView btnExit = v.findViewById(R.id.btn_exit);
            final TextView btnOpen = v.findViewById(R.id.btn_open);
            etPassword = v.findViewById(R.id.et_password);
            etPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Open follows the field: enabled and primary-coloured while it holds text,
                    // disabled and grey once it is empty.
                    if (s.length() > 0) {
                        btnOpen.setEnabled(true);
                        btnOpen.setTextColor(getResources().getColor(R.color.textColorPrimary));
                    } else {
                        btnOpen.setEnabled(false);
                        btnOpen.setTextColor(getResources().getColor(R.color.grayColor));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving without a password closes the viewer as well.
                    mAlertDialogForPassword.dismiss();
                    finish();
                }
            });
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the whole document with the typed text; the dialog stays open until
                    // loadComplete closes it or onEnterPassword marks the entry as wrong.
                    displayFromFile(filePath, etPassword.getText().toString());
                }
            });
            // Neither a touch outside nor the back key closes the dialog.
            mAlertDialogForPassword.setCanceledOnTouchOutside(false);
            mAlertDialogForPassword.setCancelable(false);
            mAlertDialogForPassword.setView(v);
            mAlertDialogForPassword.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden while the focused view still exists, before the activity pauses.
        hideSoftKeyboard();
        super.onPause();
    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

    @Override
    public void loadComplete(int nbPages) {
        // After a password entry succeeds, the dialog is closed here; for an unprotected file it
        // was never created.
        if (mAlertDialogForPassword != null && mAlertDialogForPassword.isShowing()) {
            mAlertDialogForPassword.dismiss();
        }

        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        fileTitle = meta.getTitle();

        // Without a metadata title, the already shortened file name is used. A title over 13
        // characters is cut to 13 plus "... ", like the file name.
        if (fileTitle == null || fileTitle.equals("")) {
            fileTitle = fileName;
        } else if (fileTitle.length() > 13) {
            fileTitle = fileTitle.substring(0, 13) + "... ";
        }

        // The bookmarks are only written to the log, not shown.
        printBookmarksTree(pdfView.getTableOfContents(), "-");
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The page index is zero-based, so the first of 12 pages shows as "<title> 1 / 12".
        mToolbar.setTitle(String.format("%s %s / %s", fileTitle, page + 1, pageCount));
    }

    @Override
    public void onEnterPassword() {
        Log.e(TAG, "Cannot load page ");
        // runOnUiThread runs this at once on the UI thread or posts it there from any other
        // thread, so the dialog is only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A showing dialog means the last typed password was rejected, so only the field
                // gets an error; otherwise this is the first request and the dialog is built.
                if (mAlertDialogForPassword != null && mAlertDialogForPassword.isShowing()) {
                    etPassword.setError("Password Incorrect");
                } else {
                    handlePasswordDialog();
                }
            }
        });
    }

}

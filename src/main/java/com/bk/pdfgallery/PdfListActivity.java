/*
 * Finds every file whose name ends in .pdf, in any letter case, by walking external storage once
 * at creation. It shows them through PdfAdapter, which is given listPdf itself. Each edit of the
 * search field hands the new text to the adapter's filter. A delete request removes the file from
 * disk and from listPdf, then re-applies the current search text so the visible rows stay
 * consistent.
 */
package com.bk.pdfgallery;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bk.pdfgallery.app.adapter.PdfAdapter;
import com.bk.pdfgallery.app.model.PdfInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The launcher: the PDFs on storage, filtered by the search text. */
public class PdfListActivity extends BaseActivity implements PdfAdapter.OnItemClickListener {
    EditText etSearch;
    RecyclerView rvPdf;
    /**
     * Every PDF found at start-up, in the order listFiles returned them; the adapter gets this
     * same list, and deletions remove entries from it.
     */
    List<PdfInfo> listPdf = new ArrayList<>();
    PdfAdapter pdfAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_list);
        // The scan runs once, synchronously on the UI thread, before the adapter is built, so the
        // first layout already holds every file; rvPdf and etSearch are read below, so initXmlView
        // must already have filled them.
        findPdfFiles(Environment.getExternalStorageDirectory());
        pdfAdapter = new PdfAdapter(this, listPdf, this);
        rvPdf.setLayoutManager(new LinearLayoutManager(this));
        DecorRecyclerView(rvPdf);
        rvPdf.setAdapter(pdfAdapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every edit; an empty string brings every row back, as the tests
                // expect.
                pdfAdapter.PdfFileFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initXmlView() {
        etSearch = findViewById(R.id.et_search);
        rvPdf = findViewById(R.id.rv_pdf);
    }

    /**
     * Depth-first: a null listFiles, for an unreadable path or a non-directory, ends that branch.
     * Names are lower-cased before the check, so sub/B.PDF is kept and notes.txt is not.
     */
    private void findPdfFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findPdfFiles(file);
            } else if (file.getName().toLowerCase().endsWith(".pdf")) {
                listPdf.add(new PdfInfo(file.getName(), file.getPath()));
            }
        }
    }

    @Override
    public void onItemDelete(int position) {
        // position counts rows of the possibly filtered view, so the item is taken from the
        // adapter rather than indexed into listPdf.
        PdfInfo pdfInfo = pdfAdapter.getItem(position);
        new File(pdfInfo.getFilePath()).delete();
        listPdf.remove(pdfInfo);
        // Re-applying the current search text rebuilds the shown rows without the removed entry,
        // whether or not a filter is active.
        pdfAdapter.PdfFileFilter(etSearch.getText().toString());
    }
}

/*
 * Copies the PDFs from the directory named by the pdfs system property onto emulated storage,
 * launches the app's launcher activity and prints every listed name. If a name equals the open
 * property, it taps that row, starts the viewer that was requested and prints the resulting title,
 * or that a password is needed. idleUntil is shared with PdfGalleryTest for waiting on background
 * loads.
 */
package com.bk.pdfgallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The start (see README). */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times at 50 ms, about 20 seconds, idling the main looper each round so
        // posted work runs. On timeout it returns without failing, leaving the caller's checks to
        // report.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static Activity start(Intent intent) throws Exception {
        // The activity class is looked up from the intent's component, so any intent the app
        // starts can be replayed.
        var type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        for (File file : new File(System.getProperty("pdfs")).listFiles()) {
            // Files.copy fails if a file of that name is already on storage.
            Files.copy(file.toPath(), new File(Environment.getExternalStorageDirectory(), file.getName()).toPath());
        }
        var app = RuntimeEnvironment.getApplication();
        var list = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        RecyclerView rows = list.findViewById(R.id.rv_pdf);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_pdf_name);
            System.out.println(name.getText());
            if (name.getText().toString().equals(System.getProperty("open"))) {
                rows.getChildAt(i).performClick();
            }
        }
        // This is null when no row matched the open property.
        var open = shadowOf(list).getNextStartedActivity();
        if (open != null) {
            var viewer = (PDFViewActivity) start(open);
            idleUntil(() -> viewer.fileTitle != null || viewer.mAlertDialogForPassword != null);
            System.out.println(viewer.fileTitle != null ? viewer.mToolbar.getTitle() : "Password dialog showing");
        }
    }
}

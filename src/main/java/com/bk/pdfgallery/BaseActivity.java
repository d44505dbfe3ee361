/*
 * Shared base for the app's activities: once a layout is set, it calls the subclass's initXmlView,
 * and it offers helpers for list spacing, the soft keyboard and an up button that closes the
 * screen. A subclass calls onBack after its action bar is set, and the home item then reaches
 * onOptionsItemSelected here, which finishes the activity.
 */
package com.bk.pdfgallery;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bk.pdfgallery.app.helper.ItemOffsetDecoration;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated before the hook runs so that initXmlView can find its views;
        // calling the hook first would find no content.
        super.setContentView(layoutResID);
        initXmlView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void DecorRecyclerView(RecyclerView recyclerView) {
        // Spacing comes from the item_dec dimension resource; each call adds one more decoration,
        // so calling it twice on the same list stacks the offsets.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getApplicationContext(), R.dimen.item_dec);
        recyclerView.addItemDecoration(itemDecoration);
    }

    protected abstract void initXmlView();

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    public void adjustPanSize() {
        // Makes the window resize around the keyboard and asks for the keyboard to show when the
        // window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void onBack() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED is passed to a toggle, so a keyboard that is already showing gets hidden
        // instead.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}

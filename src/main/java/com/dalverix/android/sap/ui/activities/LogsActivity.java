/*
 * Builds the log screen in two steps. createUIBeforeServices lays out a toolbar above a scroll
 * view that holds a vertical list. Once the persistence service is bound,
 * onPersistenceServiceBinded colours the toolbar, status bar and page from its styles and then
 * fills the list. Every item of the base class's options menu is hidden, and the only item handled
 * here is the up arrow.
 */
package com.dalverix.android.sap.ui.activities;

import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.LogEntry;
import com.dalverix.android.sap.ui.meta.LogEntryView;
import com.dalverix.android.sap.util.RGBColorUtils;
import com.dalverix.sap.shared.materials.themes.SapStyle;

/**
 * Lists the log entries kept by Logger, newest first, one LogEntryView per entry; a tap on an entry
 * opens LogEntryActivity.
 */
public class LogsActivity extends SAPActivity {

  private RelativeLayout rootLayout;

  private Toolbar toolbar;

  /**
   * Kept as a field because its background can only be set once the persistence service is bound.
   */
  private ScrollView scrollView;

  private LinearLayout mainLayout;


  @Override
  protected void createUIBeforeServices() {

    rootLayout = new RelativeLayout(this);
    rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setContentView(rootLayout);

    // Inflating with rootLayout as the parent adds the toolbar and its shadow to it directly;
    // findViewById returns null if the layout has no R.id.toolbar, which setActionBar checks for.
    getLayoutInflater().inflate(R.layout.toolbar, rootLayout);
    getLayoutInflater().inflate(R.layout.toolbar_shadow, rootLayout);
    toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);

    mainLayout = new LinearLayout(this);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    mainLayout.setGravity(Gravity.TOP);

    scrollView = new ScrollView(this);
    // Stretches mainLayout to at least the visible height when there are only a few entries.
    scrollView.setFillViewport(true);
    scrollView.addView(mainLayout);

    // The list starts below the toolbar, as in LogEntryActivity.
    TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
    // The theme's action bar height in pixels, or 0 if the theme lacks the attribute; recycle()
    // hands the TypedArray back and must come after the read.
    final int actionBarSize = (int) styledAttributes.getDimension(0, 0);
    styledAttributes.recycle();

    RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // RelativeLayout places children without rules at its top-left, so without this margin the
    // first rows would lie under the toolbar.
    scrollViewParams.setMargins(0, actionBarSize, 0, 0);
    scrollView.setLayoutParams(scrollViewParams);

    rootLayout.addView(scrollView);
  }

  @Override
  protected void onCommunicationServiceBinded() {
    // NOOP
  }

  @Override
  protected void onBackgroundCommunicationServiceBinded() {
    // NOOP
  }

  /**
   * The rows read their colours from the persistence service, so they are built once it is bound.
   */
  @Override
  protected void onPersistenceServiceBinded() {
    // Runs first because it reads the persistence service, which is only available from this
    // callback on.
    setActionBar();

    final SapStyle stylePage = getPersistenceService().getStyle("page");
    // Looks up the colour named by the page style and uses its int value as the background.
    scrollView.setBackgroundColor(getPersistenceService().getColor(stylePage.getBackgroundColor()).getValue());

    // Copied first: the logger keeps adding entries while the list is built.
    final Object[] logs = Logger.getLogs().toArray();
    // Walks the copy from its end, so entries [a, b, c] appear as rows c, b, a.
    for (int i = logs.length - 1; i >= 0; i--) {
      mainLayout.addView(new LogEntryView(this, (LogEntry) logs[i]));
    }
  }

  private void setActionBar() {
    if (toolbar != null) {
      SapStyle titleBarStyle = getPersistenceService().getStyle("titlebar");
      final int titleBarColor = getPersistenceService().getColor(titleBarStyle.getBackgroundColor()).getValue();
      toolbar.setBackgroundColor(titleBarColor);
      toolbar.setTitle(R.string.menu_logs);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // Window.setStatusBarColor exists only from API 21 on; older versions keep the theme's
      // status bar.
      if (Build.VERSION.SDK_INT >= 21) {
        getWindow().setStatusBarColor(RGBColorUtils.shadeMaterialColor(titleBarColor, -0.25f));
      }
    }
  }

  // ----- action bar callback methods -----

  @Override
  protected boolean isQueueOptionShownOnMenu() {
    // All five items that SAPActivity adds to the options menu are hidden on this screen.
    return false;
  }

  @Override
  protected boolean isMainMenuOptionShownOnMenu() {
    return false;
  }

  @Override
  protected boolean isLogsOptionShownOnMenu() {
    return false;
  }

  @Override
  protected boolean isSettingsOptionShownOnMenu() {
    return false;
  }

  @Override
  protected boolean isAboutOptionShownOnMenu() {
    return false;
  }

  @Override
  protected void webServiceAbortedByUser() {
    // NOOP
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // the up arrow closes the list
      finish();
      return true;
    }

    // Any other item goes on to SAPActivity's handling.
    return super.onOptionsItemSelected(item);
  }
}

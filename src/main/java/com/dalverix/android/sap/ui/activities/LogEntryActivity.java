/*
 * Shows the details of one log entry taken from Logger's temporary slot. createUIBeforeServices
 * builds an empty layout: an inflated toolbar over a ScrollView that is pushed down by the action
 * bar height. It also fetches the entry. Once the persistence service is bound,
 * onPersistenceServiceBinded styles the toolbar and page and fills the list with timestamp, tag,
 * message and any throwable with its stack frames, so it depends on the fields set earlier. Every
 * menu option is hidden and the home button closes the screen.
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
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.LogEntry;
import com.dalverix.android.sap.ui.meta.StyleTextView;
import com.dalverix.android.sap.util.RGBColorUtils;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogEntryActivity extends SAPActivity {

  /**
   * A single static formatter with millisecond precision; Locale.US keeps the digits and
   * separators fixed whatever the device language is.
   */
  private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

  private RelativeLayout rootLayout;

  private Toolbar toolbar;

  private ScrollView scrollView;

  private LinearLayout mainLayout;

  private LogEntry logEntry;


  @Override
  protected void createUIBeforeServices() {

    rootLayout = new RelativeLayout(this);
    rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setContentView(rootLayout);

    // Inflating with rootLayout as parent attaches both views to it, so the toolbar can be looked
    // up by id right afterwards.
    getLayoutInflater().inflate(R.layout.toolbar, rootLayout);
    getLayoutInflater().inflate(R.layout.toolbar_shadow, rootLayout);
    toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);

    mainLayout = new LinearLayout(this);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mainLayout.setGravity(Gravity.TOP);

    scrollView = new ScrollView(this);
    scrollView.setFillViewport(true);
    scrollView.addView(mainLayout);

    // Resolves the theme's action bar height in pixels, falling back to 0 when the attribute is
    // unset; the TypedArray is recycled once the value has been read.
    TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
    final int actionBarSize = (int) styledAttributes.getDimension(0, 0);
    styledAttributes.recycle();

    RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // In a RelativeLayout the ScrollView would otherwise start under the toolbar, so a top margin
    // equal to the action bar height moves it below.
    scrollViewParams.setMargins(0, actionBarSize, 0, 0);
    scrollView.setLayoutParams(scrollViewParams);

    rootLayout.addView(scrollView);

    // The entry is read once here; onPersistenceServiceBinded dereferences it without a null
    // check.
    logEntry = Logger.getTempLogEntry();
  }

  @Override
  protected void onCommunicationServiceBinded() {
    // NOOP
  }

  @Override
  protected void onBackgroundCommunicationServiceBinded() {
    // NOOP
  }

  @Override
  protected void onPersistenceServiceBinded() {
    setActionBar();

    final SapStyle stylePage = getPersistenceService().getStyle("page");
    scrollView.setBackgroundColor(getPersistenceService().getColor(stylePage.getBackgroundColor()).getValue());

    final TextView timestampTextView = new StyleTextView(this, getPersistenceService(), stylePage);
    // The entry's timestamp is taken as epoch milliseconds and formatted in the device's default
    // time zone.
    timestampTextView.setText(SDF.format(new Date(logEntry.getTimestamp())));
    mainLayout.addView(timestampTextView);

    final TextView tagTextView = new StyleTextView(this, getPersistenceService(), stylePage);
    tagTextView.setText(logEntry.getTag());
    mainLayout.addView(tagTextView);

    final TextView messageTextView = new StyleTextView(this, getPersistenceService(), stylePage);
    messageTextView.setText(logEntry.getMessage());
    mainLayout.addView(messageTextView);

    // For a throwable, one row shows the class name and message, with a null message shown as the
    // word null, followed by one row per stack frame in order.
    if (logEntry.getThrowable() != null) {
      final TextView throwableView = new StyleTextView(this, getPersistenceService(), stylePage);
      throwableView.setText(logEntry.getThrowable().getClass().getName() + " " + logEntry.getThrowable().getMessage());
      mainLayout.addView(throwableView);

      for (int j = 0; j < logEntry.getThrowable().getStackTrace().length; j++) {
        final TextView stackTraceView = new StyleTextView(this, getPersistenceService(), stylePage);
        stackTraceView.setText(logEntry.getThrowable().getStackTrace()[j].toString());
        // Padding is in raw pixels, giving a 2 px horizontal inset to each frame row.
        stackTraceView.setPadding(2, 0, 2, 0);
        mainLayout.addView(stackTraceView);
      }
    }
  }

  private void setActionBar() {
    // The toolbar stays unstyled and unset when the inflated layout has no view with that id.
    if (toolbar != null) {
      SapStyle titleBarStyle = getPersistenceService().getStyle("titlebar");
      final int titleBarColor = getPersistenceService().getColor(titleBarStyle.getBackgroundColor()).getValue();
      toolbar.setBackgroundColor(titleBarColor);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's status
      // bar color.
      if (Build.VERSION.SDK_INT >= 21) {
        getWindow().setStatusBarColor(RGBColorUtils.shadeMaterialColor(titleBarColor, -0.25f));
      }
    }
  }

  // ----- action bar callback methods -----

  @Override
  protected boolean isQueueOptionShownOnMenu() {
    // This and the other four overrides return false to keep every standard option off this
    // screen's menu.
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
    switch (item.getItemId()) {
      // The up arrow enabled in setActionBar reports android.R.id.home; finishing returns to the
      // previous screen, and the call still falls through to the superclass.
      case android.R.id.home:
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }
}

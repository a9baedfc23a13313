/*
 * Builds a full-screen view for one file handed over in the launching intent: an int type code and
 * a byte array are read, a matching text, HTML or image view is placed in a programmatically built
 * RelativeLayout, or a centered error text is shown instead. A close button is then layered in the
 * top-right corner and finishes the activity on a confirmed single tap. The title feature is
 * requested before setContentView, which is called only once every child has been added, as
 * Android requires window features to be set before content is installed.
 */
package com.dalverix.android.sap.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.meta.OnSingleTapListener;

/**
 * Activity for displaying files in full screen mode. Intent extras control what is displayed
 * exactly (see constants). Generally, the extras have to be set before the activity starts.
 */
public class FullscreenFileActivity extends Activity {


  /**
   * Extra holding an int compared against the FILE_TYPE_* codes; when it is absent the type reads
   * as 0, which matches no case and ends in the unknown-type message.
   */
  public static final String EXTRA_FILE_TYPE = "com.dalverix.android.sap.ui.activities.EXTRA_FILE_TYPE";

  /**
   * Extra holding the raw file bytes; when it is absent the data stays null and only the no-data
   * message is shown.
   */
  public static final String EXTRA_FILE_DATA = "com.dalverix.android.sap.ui.activities.EXTRA_FILE_DATA";

  /**
   * Type codes 1 to 3 select the text, HTML and image branches of the switch in onCreate.
   */
  public static final int FILE_TYPE_TEXT = 1;

  public static final int FILE_TYPE_HTML = 2;

  public static final int FILE_TYPE_IMAGE = 3;


  private static final String LOG_TAG = "FullscreenFileActivity";


  /**
   * Both fields are filled only in onCreate; if there is no intent they keep null and 0, which
   * leads to the no-data message.
   */
  private byte[] data;

  private int type;


  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // no title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    if (getIntent() != null) {
      type = getIntent().getIntExtra(EXTRA_FILE_TYPE, 0);
      data = getIntent().getByteArrayExtra(EXTRA_FILE_DATA);
    }

    final RelativeLayout wrapperLayout = new RelativeLayout(this);
    RelativeLayout.LayoutParams wrapperLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    wrapperLayout.setLayoutParams(wrapperLayoutParams);

    if (data != null) {

      // One centered, full-size parameter object is shared by the content view and the ScrollView
      // wrapping it in every branch.
      final RelativeLayout.LayoutParams innerParamsFullScreen = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT);
      innerParamsFullScreen.addRule(RelativeLayout.CENTER_IN_PARENT);

      switch (type) {
        case FILE_TYPE_TEXT:
          try {
            TextView textView = new TextView(this);
            textView.setLayoutParams(innerParamsFullScreen);
            // ISO-8859-1 maps each byte to exactly one character with code 0 to 255, so any byte
            // array decodes; the checked UnsupportedEncodingException this constructor declares is
            // what the surrounding try catches.
            textView.setText(new String(data, "ISO-8859-1"));
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.WHITE);
            textView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.data_service_file_text_hpadding),
                getResources().getDimensionPixelSize(R.dimen.data_service_file_text_vpadding),
                getResources().getDimensionPixelSize(R.dimen.data_service_file_text_hpadding),
                getResources().getDimensionPixelSize(R.dimen.data_service_file_text_vpadding));

            // Wrapping the TextView in a ScrollView lets text longer than the screen be scrolled.
            ScrollView scrollView = new ScrollView(this);
            scrollView.setLayoutParams(innerParamsFullScreen);
            scrollView.addView(textView);

            wrapperLayout.addView(scrollView);

          } catch (Exception e) {
            // Any exception swaps the content for a localized message; since addView is the last
            // step in the try, nothing from the failed branch is left in the wrapper.
            Logger.e(LOG_TAG, "error displaying text file in full screen");
            displayErrorMessage(wrapperLayout, getResources().getString(R.string.data_services_file_error_displaying_text));
          }

          break;

        case FILE_TYPE_HTML:
          try {
            WebView webView = new WebView(this);
            webView.setLayoutParams(innerParamsFullScreen);
            webView.getSettings().setJavaScriptEnabled(true);
            // loadDataWithBaseURL takes the content as is, not URL-encoded; JavaScript in the supplied
            // HTML runs because it is enabled above.
            webView.loadDataWithBaseURL(null, new String(data, "ISO-8859-1"), "text/html", null, null);

            ScrollView scrollView = new ScrollView(this);
            scrollView.setLayoutParams(innerParamsFullScreen);
            scrollView.addView(webView);

            wrapperLayout.addView(scrollView);

          } catch (Exception e) {
            Logger.e(LOG_TAG, "error displaying HTML file in full screen");
            displayErrorMessage(wrapperLayout, getResources().getString(R.string.data_services_file_error_displaying_html));
          }

          break;

        case FILE_TYPE_IMAGE:
          try {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(innerParamsFullScreen);
            // The whole array, from offset 0 to data.length, is decoded as one image.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            // Adjusting the view bounds lets the ImageView resize to keep the bitmap's aspect
            // ratio.
            imageView.setAdjustViewBounds(true);

            wrapperLayout.addView(imageView);

          } catch (Exception e) {
            Logger.e(LOG_TAG, "error displaying image file in full screen");
            displayErrorMessage(wrapperLayout, getResources().getString(R.string.data_services_file_error_displaying_image));
          }

          break;

        // Reached for any code other than 1 to 3, including the default 0 of a missing type extra.
        default:
          Logger.e(LOG_TAG, "fullscreen file display not possible, unknown file type");
          displayErrorMessage(wrapperLayout, getResources().getString(R.string.data_services_file_error_displaying_file_unknown_type));
      }

    } else {
      Logger.e(LOG_TAG, "no data found for full screen display");
      displayErrorMessage(wrapperLayout, getResources().getString(R.string.data_services_file_error_displaying_file_no_data));
    }

    // "return from fullscreen" button

    ImageView returnFromFullscreenButton = new ImageView(this);

    // Wrap-content parameters pinned to the top and right edges; the button is added after the
    // content, so it is drawn on top of it.
    RelativeLayout.LayoutParams rffbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    rffbParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    rffbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    returnFromFullscreenButton.setLayoutParams(rffbParams);
    int returnFromFullscreenButtonPadding = getResources().getDimensionPixelSize(R.dimen.data_service_file_fullscreen_button_padding);
    returnFromFullscreenButton.setPadding(returnFromFullscreenButtonPadding, returnFromFullscreenButtonPadding, returnFromFullscreenButtonPadding,
        returnFromFullscreenButtonPadding);
    returnFromFullscreenButton.setImageResource(R.drawable.return_from_fullscreen);
    wrapperLayout.addView(returnFromFullscreenButton);

    // a confirmed single tap on the button closes the activity
    returnFromFullscreenButton.setOnTouchListener(new OnSingleTapListener() {

      @Override
      public boolean onSingleTapUp(MotionEvent event) {
        return false;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent event) {
        finish();
        return true;
      }
    });

    // Installs the fully assembled layout; the content view or error text plus the close button
    // are all children by this point.
    setContentView(wrapperLayout);
  }


  /**
   * Adds a full-size, centered black-on-white message to the wrapper; it is used both for missing
   * or unknown input and for exceptions in a display branch.
   */
  private void displayErrorMessage(RelativeLayout wrapperLayout, String errorMessage) {
    TextView textView = new TextView(this);
    textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    textView.setText(errorMessage);
    textView.setTextColor(Color.BLACK);
    textView.setBackgroundColor(Color.WHITE);
    textView.setGravity(Gravity.CENTER);

    wrapperLayout.addView(textView);
  }
}

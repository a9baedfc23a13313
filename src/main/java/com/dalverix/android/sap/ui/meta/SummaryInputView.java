/*
 * Shows an XHTML summary of page data in a WebView, with an edit and delete control for each
 * signature defined in the template, and can export what it shows as a Base64 image or as HTML.
 * The constructor inflates the layout, reads signature definitions from the body template and
 * registers them with pageData, then stacks one navigation row per signature below the progress
 * indicator. Tapping the placeholder or refresh button, or saving or deleting a signature, runs
 * updateSummary, which builds the XHTML off the UI thread and loads it into the WebView. The
 * WebView's visibility is the only record that content is set, so getBase64 and getHTML return an
 * empty string while the placeholder is showing.
 */
package com.dalverix.android.sap.ui.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.SummaryInputUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class SummaryInputView extends LinearLayout {

	private static final String LOG_TAG = "SummaryInputView";

	private String inputName;
	private DataServicePageData pageData;
	private PersistenceService persistenceService;
	private String htmlStyle;
	private String htmlBodyTemplate;
	private String imageFormat;
	private int imageMaxSize;
	private int imageJpegQuality;
	private List<TextView> signatureLabels;
	private List<SummarySignature> signatures;
	private String signatureFormat;
	private int signatureMaxSize;
	private int signatureJpegQuality;

	private final RelativeLayout summaryRoot;
	private final LinearLayout progressIndicator;
	private final TextView placeholder;
	private final WebView summaryWebView;
	/**
	 * The WebView's current zoom, used by captureContent to turn CSS content height into pixels;
	 * it starts at the display density and follows onScaleChanged.
	 */
	private float currentWebViewScale;
	private final ImageButton summaryRefreshButton;
	private final ImageButton summaryDeleteButton;

	public SummaryInputView(Context context, String inputName, DataServicePageData pageData, PersistenceService persistenceService, String htmlStyle, String htmlBodyTemplate, String imageFormat, int imageMaxSize, int imageJpegQuality, String signatureFormat, int signatureMaxSize, int signatureJpegQuality) {
		this(context, inputName, pageData, persistenceService, htmlStyle, htmlBodyTemplate, imageFormat, imageMaxSize, imageJpegQuality, signatureFormat, signatureMaxSize, signatureJpegQuality, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public SummaryInputView(Context context, String inputName, DataServicePageData pageData, PersistenceService persistenceService, String htmlStyle, String htmlBodyTemplate, String imageFormat, int imageMaxSize, int imageJpegQuality, String signatureFormat, int signatureMaxSize, int signatureJpegQuality, AttributeSet attrs) {
		super(context, attrs);
		this.inputName = inputName;
		this.pageData = pageData;
		this.persistenceService = persistenceService;
		this.htmlStyle = htmlStyle;
		this.htmlBodyTemplate = htmlBodyTemplate;
		this.imageFormat = imageFormat;
		this.imageMaxSize = imageMaxSize;
		this.imageJpegQuality = imageJpegQuality;
		this.signatureFormat = signatureFormat;
		this.signatureMaxSize = signatureMaxSize;
		this.signatureJpegQuality = signatureJpegQuality;

		LayoutInflater.from(context).inflate(R.layout.summary_input, this, true);
		summaryRoot = (RelativeLayout) findViewById(R.id.summary_root);
		progressIndicator = (LinearLayout) findViewById(R.id.summary_progressindicator);
		placeholder = (TextView) findViewById(R.id.summary_placeholder);
		placeholder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSummary(false);
			}
		});
		summaryWebView = (WebView) findViewById(R.id.summary_webview);
		summaryWebView.getSettings().setJavaScriptEnabled(true);
		currentWebViewScale = getResources().getDisplayMetrics().density;
		summaryWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
				currentWebViewScale = newScale;
			}
		});

		// Order matters: addSignatureControls loops over the signatures list that
		// initializeSignatures fills, and both failure paths leave it empty rather than null.
		initializeSignatures();
		addSignatureControls();

		summaryRefreshButton = (ImageButton) findViewById(R.id.summary_refresh_button);
		summaryRefreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSummary(false);
			}
		});
		summaryDeleteButton = (ImageButton) findViewById(R.id.summary_delete_button);
		summaryDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetContent();
			}
		});

		// No summary is built up front; the first build happens when the user taps the placeholder
		// or the refresh button.
		showPlaceholder();
	}

	/**
	 * Parses the signature elements for inputName from the body template, applies the configured
	 * signature format, size and JPEG quality to each, and hands the list to pageData. An empty
	 * template or any exception leaves signatures as an empty list and logs the cause.
	 */
	private void initializeSignatures() {
		if (!TextUtils.isEmpty(htmlBodyTemplate)) {
			try {
				final Document doc = SummaryInputUtils.loadDocumentFromXHTMLString(htmlBodyTemplate);
				signatures = SummaryInputUtils.parseSignatures(doc, inputName);
				for (SummarySignature signature : signatures) {
					signature.setFormat(signatureFormat);
					signature.setMaxSize(signatureMaxSize);
					signature.setJpegQuality(signatureJpegQuality);
				}
				pageData.addSignatures(inputName, signatures);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error parsing signatures for " + inputName, e);
				signatures = new ArrayList<SummarySignature>();
			}
		} else {
			Logger.e(LOG_TAG, "unable to parse signatures, no html body template found for " + inputName);
			signatures = new ArrayList<SummarySignature>();
		}
	}

	/**
	 * summaryRoot is a RelativeLayout, so each row is pinned to the end edge and placed BELOW
	 * topId; topId starts at the progress indicator and then moves to each new row. Each row gets
	 * a generated id because the next row's BELOW rule refers to it.
	 */
	@SuppressLint("InlinedApi")
	private void addSignatureControls() {
		int topId = R.id.summary_progressindicator;
		signatureLabels = new ArrayList<TextView>();
		for (int i = 0; i < signatures.size(); i++) {
			final SummarySignature signature = signatures.get(i);
			LinearLayout signatureNavigation = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.signature_navigation, summaryRoot, false);
			signatureNavigation.setId(LayoutUtils.generateViewId());
			TextView signatureLabel = (TextView) signatureNavigation.findViewById(R.id.signature_label);
			signatureLabel.setText(signature.getDescription());
			signatureLabels.add(signatureLabel);
			ImageButton signatureEditButton = (ImageButton) signatureNavigation.findViewById(R.id.signature_edit);
			signatureEditButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SignatureDialog createSignatureDialog = new SignatureDialog(getContext(), signature, new SignatureDialog.SignatureDialogCallback() {
						@Override
						public void onSignatureSaved() {
							// True when the signature still has no image after saving, which sends
							// updateSummary down the shrink-then-reload path.
							boolean downsizeView = signature.getSignatureImage() == null;
							updateSummary(downsizeView);
						}
					});
					createSignatureDialog.show();
				}
			});
			ImageButton signatureDeleteButton = (ImageButton) signatureNavigation.findViewById(R.id.signature_delete);
			signatureDeleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the image in place on the shared signature object and rebuilds with
					// downsizeView true.
					signature.setSignatureImage(null);
					updateSummary(true);
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// ALIGN_PARENT_END exists from API 17 (JELLY_BEAN_MR1) on; older versions fall back to
			// ALIGN_PARENT_RIGHT.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				params.addRule(RelativeLayout.ALIGN_PARENT_END);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			params.addRule(RelativeLayout.BELOW, topId);
			signatureNavigation.setLayoutParams(params);
			summaryRoot.addView(signatureNavigation);
			topId = signatureNavigation.getId();
		}
	}

	/**
	 * Rebuilds the summary on an AsyncTask. onPreExecute blanks and hides the WebView and shows
	 * the progress indicator, doInBackground calls buildSummary and turns any exception into a
	 * null result, and onPostExecute shows either the placeholder with an error toast or the
	 * WebView with the new HTML. With downsizeView on API 14 and later, the WebView is first set
	 * to zero height, and 100 ms later WRAP_CONTENT is restored and the HTML is loaded, so the new
	 * content is measured from a zero-height view.
	 */
	private void updateSummary(final boolean downsizeView) {
		AsyncTask<Void, Void, String> updateSummaryTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				// Loading about:blank clears the previous summary so it does not show while the
				// new one is built.
				summaryWebView.loadUrl("about:blank");
				summaryWebView.setVisibility(GONE);
				placeholder.setVisibility(GONE);
				progressIndicator.setVisibility(VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				String xhtml = null;
				try {
					xhtml = buildSummary();
				} catch (Exception e) {
					Logger.e(LOG_TAG, "error generating summary for " + inputName, e);
				}
				return xhtml;
			}

			@Override
			protected void onPostExecute(final String result) {
				progressIndicator.setVisibility(GONE);
				// On error only the placeholder shows, so isContentSet stays false.
				if (TextUtils.isEmpty(result)) {
					placeholder.setVisibility(VISIBLE);
					Toast.makeText(getContext(), "Error generating summary", Toast.LENGTH_SHORT).show();
				} else {
					summaryWebView.setVisibility(VISIBLE);
					if (!downsizeView) {
						summaryWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
					} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						forceZeroSize();
						postDelayed(new Runnable() {
							@Override
							public void run() {
								summaryWebView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
								summaryWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
							}
						}, 100);
					} else {
						summaryWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
					}
				}
			}

		};
		// Runs on the caller's thread only as far as onPreExecute; the view fields touched in the
		// callbacks are only read or set on the UI thread.
		updateSummaryTask.execute();
	}

	/**
	 * Hiding the WebView makes isContentSet return false.
	 */
	private void showPlaceholder() {
		placeholder.setVisibility(VISIBLE);
		summaryWebView.setVisibility(GONE);
	}

	/**
	 * Parses the template again on each call, fills it in from inputName, pageData and
	 * persistenceService, serialises the body and wraps it with htmlStyle into a full XHTML
	 * document. updateSummary calls it on a background thread and getHTML calls it on the caller's
	 * thread.
	 */
	private String buildSummary() throws Exception {
		final Document doc = SummaryInputUtils.loadDocumentFromXHTMLString(htmlBodyTemplate);
		SummaryInputUtils.evaluateXHTMLDocument(doc, inputName, pageData, persistenceService);
		final String htmlBody = SummaryInputUtils.transformDocumentToXHTMLString(doc);
		return SummaryInputUtils.buildXHTML(htmlStyle, htmlBody);
	}

	/**
	 * Zero height plus a blank page and an invalidate makes the view redraw empty before
	 * updateSummary reloads content.
	 */
	private void forceZeroSize() {
		summaryWebView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		summaryWebView.loadUrl("about:blank");
		summaryWebView.invalidate();
	}

	/**
	 * The WebView is VISIBLE only after onPostExecute got non-empty HTML; onPreExecute and
	 * showPlaceholder set it back to GONE.
	 */
	public boolean isContentSet() {
		return summaryWebView.getVisibility() == VISIBLE;
	}

	/**
	 * Clears every signature image but does not rebuild; it only shows the placeholder, so no
	 * content counts as set until the next update.
	 */
	public void resetContent() {
		for (SummarySignature signature : signatures) {
			signature.setSignatureImage(null);
		}
		showPlaceholder();
	}

	/**
	 * Draws the WebView into a bitmap and, if it is wider than imageMaxSize, scales it to that
	 * width keeping the aspect ratio. It then compresses it as PNG when imageFormat is "png" in
	 * any case and as JPEG otherwise, and Base64-encodes the bytes. For example, 1200x3000 content
	 * with imageMaxSize 800 becomes 800x2000, since 3000*800/1200 = 2000. It returns an empty
	 * string when no content is set or on IOException.
	 */
	public String getBase64() {
		if (isContentSet()) {
			Bitmap content = captureContent();
			if (content != null) {
				Bitmap bitmap;
				if (content.getWidth() > imageMaxSize) {
					// Integer division truncates the height; PNG output ignores imageJpegQuality,
					// as Bitmap.compress does for lossless formats.
					bitmap = Bitmap.createScaledBitmap(content, imageMaxSize, (content.getHeight() * imageMaxSize) / content.getWidth(), true);
				} else {
					bitmap = content;
				}
				Bitmap.CompressFormat format;
				if ("png".equalsIgnoreCase(imageFormat)) {
					format = Bitmap.CompressFormat.PNG;
				} else {
					format = Bitmap.CompressFormat.JPEG;
				}
				ByteArrayOutputStream outputStream;
				try {
					outputStream = new ByteArrayOutputStream();
					bitmap.compress(format, imageJpegQuality, outputStream);
					outputStream.flush();
					byte[] raw = outputStream.toByteArray();
					return IOUtils.bytesToBase64(raw);
				} catch (IOException e) {
					Logger.e(LOG_TAG, "error getting base64-encoded compressed image from SummaryInput for " + inputName, e);
				}
			}
		}
		return "";
	}

	/**
	 * Builds the XHTML again from the template instead of reading the WebView, so the result
	 * reflects pageData and signatures at the time of the call, not at the last load.
	 */
	public String getHTML() {
		if (isContentSet()) {
			try {
				return buildSummary();
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error getting html from SummaryInput for " + inputName, e);
			}
		}
		return "";
	}

	/**
	 * getContentHeight is in CSS pixels, so it is multiplied by the current scale: a content
	 * height of 500 at scale 2.0 gives a 1000-pixel-tall bitmap. The width is the view's laid-out
	 * width, and a zero width or height makes Bitmap.createBitmap throw.
	 */
	private Bitmap captureContent() {
		int webViewHeight = (int) (summaryWebView.getContentHeight() * currentWebViewScale);
		Bitmap image = Bitmap.createBitmap(summaryWebView.getWidth(), webViewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		summaryWebView.draw(canvas);
		return image;
	}

	/**
	 * Returns the same list object this view changes in place.
	 */
	public List<SummarySignature> getSignatures() {
		return signatures;
	}

	/**
	 * Parses the template again and collects icon URLs from it, using pageData's image data and
	 * the active theme's icon set; an empty template or any exception gives an empty list.
	 */
	public List<String> getIconURLs() {
		List<String> iconURLs;
		if (!TextUtils.isEmpty(htmlBodyTemplate)) {
			try {
				final Document doc = SummaryInputUtils.loadDocumentFromXHTMLString(htmlBodyTemplate);
				iconURLs = SummaryInputUtils.parseIconURLs(doc, pageData.getImageData(), persistenceService.getActiveTheme().getIconSet());
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error parsing signatures for " + inputName, e);
				iconURLs = new ArrayList<String>();
			}
		} else {
			Logger.e(LOG_TAG, "unable to parse icon URLs, no html body template found for " + inputName);
			iconURLs = new ArrayList<String>();
		}
		return iconURLs;
	}

	/**
	 * Colours only the signature row labels built in addSignatureControls.
	 */
	public void setLabelColor(int color) {
		for (int i = 0; i < signatureLabels.size(); i++) {
			signatureLabels.get(i).setTextColor(color);
		}
	}

}

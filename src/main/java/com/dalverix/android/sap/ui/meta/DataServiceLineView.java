/*
 * A custom TextView that paints one data-service line itself. It draws left and right text
 * columns, optional left and right icons, a link symbol with a page-state symbol, and a background
 * whose border shape depends on the line's position among its sibling lines. The constructor
 * resolves colors, font style and paddings. onMeasure rebuilds the text rows through
 * distributeTextToSides, which ends in calculateHeight to fix fieldHeight, and then asks the
 * controller for missing icons. imageReceived scales each arriving icon, redistributes the text
 * and requests a new layout. onDraw depends on the row vectors and metrics that these steps leave
 * in the fields.
 */
package com.dalverix.android.sap.ui.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The parent's drawable state is duplicated, so pressing the containing row reaches
 * drawableStateChanged here and can switch the link colors.
 */
public class DataServiceLineView extends TextView {

	private static final String	TAG					= "DSLineView";

	/**
	 * These symbols are drawn at the right edge. LINK_INDICATOR appears for every line with a
	 * link; updateLinkPageState picks one of the other three from page-state codes 1, 3 and 4.
	 */
	private static final String	LINK_INDICATOR				= "\u27A4";
	private static final String	LINK_STATE_CHANGED			= "\u270E";
	private static final String	LINK_STATE_NEW				= "\u272D";
	private static final String	LINK_STATE_UPLOAD_PENDING	= "\u21D1";

	/**
	 * The controller provides the icon set, loads images, registers the context menu and receives
	 * selected actions.
	 */
	private DataServiceDisplayFragment.DataServiceDisplayController	dataServiceDisplayController;

	/**
	 * Handed back to the controller with every action selected from the context menu.
	 */
	private String			backendId;

	private ViewGroup		containingList;
	private LinearLayout	lineLayout;
	private DataServiceLine	dataServiceLine;
	/**
	 * The last value passed to updateLinkPageState.
	 */
	private int				linkPageState;

	/**
	 * Image descriptions keyed by the left or right image name from the display data; when this is
	 * null, no image is ever requested.
	 */
	private Hashtable<String, DataServiceImage>	dsImageData;
	/**
	 * Applied only to the background fill; each border branch resets alpha to 255 before drawing
	 * lines and text.
	 */
	private int									alpha;

	private String		linkPageStateSymbol;
	private Typeface	linkPageStateTypeface;

	private int	backgroundColor;
	private int	textColor;
	private int	borderColor;
	private int	focusColor;
	/**
	 * Set by the constructor argument and forced to true when a custom style names a background
	 * color; it matters only in border modes 0 and 5.
	 */
	private boolean	drawBackgroundWithoutBorders;
	/**
	 * Compared with "bold" and "italic" in onDraw; any other value, null included, draws the
	 * normal typeface.
	 */
	private String	fontStyle;

	/**
	 * Cached pressed state, tracked only for lines with a link; it selects the focus fill and
	 * white text.
	 */
	private boolean	isPressed;

	/**
	 * The last measured width; a change triggers redistribution of the text, and it starts at 0,
	 * so the first measure with a nonzero width lays out the rows.
	 */
	private int	width;
	/**
	 * Set by calculateHeight, used as the measured height and as the reference for vertical
	 * centering.
	 */
	private int	fieldHeight;

	/**
	 * Offset of the first text row from the top; calculateHeight rebuilds it from resources on
	 * every call.
	 */
	private int	verticalPadding;
	private int	horizontalPaddingLeft;
	private int	horizontalPaddingRight;
	private int	borderVPaddingDefault;
	private int	borderHPaddingDefault;
	private int	borderOffset;
	private int	linkIndicatorPadding;
	private int	imagePadding;
	/**
	 * Resolved in onMeasure from dsImageData and the controller's icon set; imageReceived compares
	 * an incoming URL with these to decide which side it belongs to.
	 */
	private String	leftURL;
	private String	rightURL;

	/**
	 * Scaled bitmaps, or the missing-image placeholder; once non-null, onMeasure stops requesting
	 * that side.
	 */
	private Bitmap	leftImage;
	private Bitmap	rightImage;

	/**
	 * Size descriptors from the image data; a value ending in "lines" with an integer prefix, such
	 * as "2lines", sets the icon height in text rows.
	 */
	private String	leftSize;
	private String	rightSize;

	/**
	 * Parallel vectors with one entry per visual row; entries are always added in pairs, so both
	 * have the same size and onDraw indexes them together.
	 */
	private Vector<String>	leftTextParts;
	private Vector<String>	rightTextParts;

	/**
	 * Font metrics filled in by calculateHeight; Paint reports ascent as negative, so subtracting
	 * it moves a baseline down below the row top.
	 */
	private int	textDistance;
	private int	lineHeight;
	private int	ascent;
	private int	spaceWidth;

	/**
	 * The mean of textDistance and lineHeight, used to center the link symbols vertically.
	 */
	private int	textHeightAverage;

	/**
	 * Without a line layout, lineLayout stays null, so onDraw never picks a border mode and only
	 * the optional plain background is drawn.
	 */
	public DataServiceLineView(Context ctx, PersistenceService ps, DataServiceDisplayFragment.DataServiceDisplayController sc, Hashtable<String, DataServiceImage> imageData, DataServiceLine line, int pageState,
			SapStyle defaultStyle, boolean drawBackground, int alpha, String backendId) {
		this(ctx, ps, sc, null, imageData, line, pageState, defaultStyle, drawBackground, alpha, backendId);
	}

	/**
	 * lineLayout is the parent whose DataServiceLineView children form bordered groups; pageState
	 * is the initial link page-state code.
	 */
	public DataServiceLineView(Context ctx, PersistenceService ps, DataServiceDisplayFragment.DataServiceDisplayController sc, LinearLayout lineLayout, Hashtable<String, DataServiceImage> imageData, DataServiceLine line,
			int pageState, SapStyle defaultStyle, boolean drawBackground, int alpha, String backendId) {
		super(ctx);
		this.setDuplicateParentStateEnabled(true);

		this.dataServiceDisplayController = sc;
		this.lineLayout = lineLayout;
		this.dataServiceLine = line;
		this.dsImageData = imageData;
		this.alpha = alpha;
		this.backendId = backendId;

		// default value, can be changed if a style is used
		this.drawBackgroundWithoutBorders = drawBackground;

		// All spacing values are pixel sizes read from dimension resources once, here.
		this.spaceWidth = this.getResources().getDimensionPixelSize(R.dimen.line_space_width);
		this.borderVPaddingDefault = this.getResources().getDimensionPixelSize(R.dimen.line_border_vpadding_default);
		this.borderHPaddingDefault = this.getResources().getDimensionPixelSize(R.dimen.line_border_hpadding_default);
		this.borderOffset = this.getResources().getDimensionPixelSize(R.dimen.line_border_offset);
		this.linkIndicatorPadding = this.getResources().getDimensionPixelSize(R.dimen.line_link_indicator_padding);
		this.imagePadding = this.getResources().getDimensionPixelSize(R.dimen.line_image_padding);

		// Left padding adds one indent step per indent level. Example: right padding 20 px,
		// indentCount 2, line_indent 10 px gives a left padding of 40 px.
		this.horizontalPaddingRight = this.borderHPaddingDefault + this.getResources().getDimensionPixelSize(R.dimen.line_hpadding_default);
		if (line.getIndentCount() > 0) {
			this.horizontalPaddingLeft = this.horizontalPaddingRight + line.getIndentCount() * this.getResources().getDimensionPixelSize(R.dimen.line_indent);
		} else {
			this.horizontalPaddingLeft = this.horizontalPaddingRight;
		}

		// The stored font size is in sp and converted to pixels, e.g. 16 sp at display density 2.0
		// becomes 32 px.
		float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ps.getFontSize(), ctx.getResources().getDisplayMetrics());
		this.getPaint().setTextSize(fontSize);

		SapStyle customStyle = null;
		String customStyleName = line.getStyle();
		// The style name is lowercased and trimmed before lookup; an empty name, or one the
		// persistence service does not resolve, uses the default style for everything.
		if (!TextUtils.isEmpty(customStyleName)) {
			customStyle = ps.getStyle(customStyleName.toLowerCase(Locale.US).trim());
		}
		if (customStyle != null) {
			String colorName = customStyle.getBackgroundColor();
			if (colorName != null) {
				// A custom background color also turns on background drawing for lines without
				// borders.
				this.backgroundColor = ps.getColor(colorName).getValue();
				this.drawBackgroundWithoutBorders = true;
			} else {
				// Each color falls back separately, so a custom style may override just some of
				// the four colors.
				this.backgroundColor = ps.getColor(defaultStyle.getBackgroundColor()).getValue();
			}
			colorName = customStyle.getTextColor();
			if (colorName != null) {
				this.textColor = ps.getColor(colorName).getValue();
			} else {
				this.textColor = ps.getColor(defaultStyle.getTextColor()).getValue();
			}
			colorName = customStyle.getBorderColor();
			if (colorName != null) {
				this.borderColor = ps.getColor(colorName).getValue();
			} else {
				this.borderColor = ps.getColor(defaultStyle.getBorderColor()).getValue();
			}
			colorName = customStyle.getFocusColor();
			if (colorName != null) {
				this.focusColor = ps.getColor(colorName).getValue();
			} else {
				this.focusColor = ps.getColor(defaultStyle.getFocusColor()).getValue();
			}
			// The font style also falls back to the default style when the custom one yields null.
			this.fontStyle = ps.getFontStyle(customStyle);
			if (this.fontStyle == null) {
				this.fontStyle = ps.getFontStyle(defaultStyle);
			}
		} else {
			this.backgroundColor = ps.getColor(defaultStyle.getBackgroundColor()).getValue();
			this.textColor = ps.getColor(defaultStyle.getTextColor()).getValue();
			this.borderColor = ps.getColor(defaultStyle.getBorderColor()).getValue();
			this.focusColor = ps.getColor(defaultStyle.getFocusColor()).getValue();
			this.fontStyle = ps.getFontStyle(defaultStyle);
		}

		// Sets the link-state symbol before the first draw.
		this.updateLinkPageState(pageState);

		// Registration makes a long press open onCreateContextMenu with the line's actions.
		this.dataServiceDisplayController.registerForContextMenu(this);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec size whatever the measure mode; the height always comes from fieldHeight
		// and ignores heightMeasureSpec.
		int newWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		// Wrapping depends only on width, so rows are rebuilt only when the width changes.
		if (this.width != newWidth) {
			this.width = newWidth;

			this.distributeTextToSides();
		}

		this.setMeasuredDimension(this.width, this.fieldHeight);

		/** check for images **/
		if (this.leftImage == null && this.dataServiceLine.getDisplayData().getLeftImageName() != null && this.dsImageData != null) {
			// This block runs on each measure while leftImage is null, so the request is repeated
			// until imageReceived sets a bitmap, either decoded or the placeholder.
			DataServiceImage dsImage = this.dsImageData.get(this.dataServiceLine.getDisplayData().getLeftImageName());
			if (dsImage != null) {
				// The URL depends on the controller's current icon set; keeping it lets
				// imageReceived recognize the reply.
				this.leftURL = dsImage.getURL(this.dataServiceDisplayController.getIconSet());
				this.leftSize = dsImage.getSize();
			}

			// A null or empty URL sends no request, and the left side stays without an image.
			if (!TextUtils.isEmpty(this.leftURL)) {
				/* request image */
				this.dataServiceDisplayController.onImageNeeded(this.leftURL, new GetImageHandler() {
					@Override
					public void imageReceived(String imageUrl, byte[] imageData) {
						// Both sides share imageReceived, which tells left from right by URL.
						DataServiceLineView.this.imageReceived(imageUrl, imageData);
					}
				});
			}
		}

		// Mirrors the left-image request for the right side.
		if (this.rightImage == null && this.dataServiceLine.getDisplayData().getRightImageName() != null && this.dsImageData != null) {
			DataServiceImage dsImage = this.dsImageData.get(this.dataServiceLine.getDisplayData().getRightImageName());
			if (dsImage != null) {
				this.rightURL = dsImage.getURL(this.dataServiceDisplayController.getIconSet());
				this.rightSize = dsImage.getSize();
			}

			if (!TextUtils.isEmpty(this.rightURL)) {
				/* request image */
				this.dataServiceDisplayController.onImageNeeded(this.rightURL, new GetImageHandler() {
					@Override
					public void imageReceived(String imageUrl, byte[] imageData) {
						DataServiceLineView.this.imageReceived(imageUrl, imageData);
					}
				});
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Whatever TextView draws comes first; all custom painting lies on top of it.
		super.onDraw(canvas);

		/**
		 * 0: don't draw borders
		 * 
		 * 1: alone
		 * 2: first line in list
		 * 3: middle
		 * 4: last line in list
		 * 5: empty line
		 */
		int drawBorder = 0;
		// Any border mode other than "false" (case-insensitive) allows borders, but only when a
		// line layout is known. Example: lines A, B (new entry), C in one layout give A mode 1
		// (first, and the next line starts a new entry), B mode 2 and C mode 4 (last).
		if (!"false".equalsIgnoreCase(this.dataServiceLine.getDrawBorderMode())) {
			if (this.lineLayout != null) {
				boolean isFirstLine = this.isFirstLineInLayout();
				boolean isLastLine = this.isLastLineInLayout();

				// A group starts at a new entry or at the first line in the layout; it ends at the
				// last line or before the next new entry.
				if (this.dataServiceLine.isNewEntry() || isFirstLine) {

					/* empty or single line */
					if (TextUtils.isEmpty(this.dataServiceLine.getText())) {
						// An empty line that starts a group draws no border, just like mode 0.
						drawBorder = 5;
					} else if (isLastLine || this.getNextLineInLayout().getElement().isNewEntry()) {
						drawBorder = 1;
					} else {
						drawBorder = 2;
					}

				} else {
					/* last line in layout or only one line in layout */
					if (isLastLine || this.getNextLineInLayout().getElement().isNewEntry()) {
						drawBorder = 4;
					} else {
						drawBorder = 3;
					}
				}
			}
		}

		// The paint is shared with TextView, so its color is saved here and restored at the end of
		// onDraw.
		int tempColor = this.getPaint().getColor();
		TextPaint paint = this.getPaint();

		if (this.dataServiceLine.hasLink() && this.isPressed) {
			paint.setColor(this.focusColor);
		} else {
			paint.setColor(this.backgroundColor);
		}
		// Alpha is set after the color, because setColor also replaces the alpha with the color's
		// own.
		paint.setAlpha(this.alpha);

		switch (drawBorder) {
			// 1: alone
			case 1:
				// Mode 1 fills a rectangle inset by the border paddings and outlines all four
				// sides at borderOffset.
				canvas.drawRect(this.borderHPaddingDefault, this.borderVPaddingDefault, this.getWidth() - this.borderHPaddingDefault, this.getHeight() - this.borderVPaddingDefault, paint);
				paint.setAlpha(255);
				paint.setColor(this.borderColor);

				canvas.drawLine(this.borderOffset, this.borderOffset, this.getWidth() - this.borderOffset, this.borderOffset, paint);
				canvas.drawLine(this.borderOffset, this.getHeight() - this.borderOffset, this.getWidth() - this.borderOffset, this.getHeight() - this.borderOffset, paint);
				canvas.drawLine(this.borderOffset, this.borderOffset, this.borderOffset, this.getHeight() - this.borderOffset, paint);
				canvas.drawLine(this.getWidth() - this.borderOffset, this.borderOffset, this.getWidth() - this.borderOffset, this.getHeight() - this.borderOffset, paint);
				break;

			// 2: first line in list
			case 2:
				// Mode 2 leaves out the bottom line and fills down to the bottom edge, so it joins
				// the line below.
				canvas.drawRect(this.borderHPaddingDefault, this.borderVPaddingDefault, this.getWidth() - this.borderHPaddingDefault, this.getHeight(), paint);
				paint.setAlpha(255);
				paint.setColor(this.borderColor);

				canvas.drawLine(this.borderOffset, this.borderOffset, this.getWidth() - this.borderOffset, this.borderOffset, paint);
				canvas.drawLine(this.borderOffset, this.borderOffset, this.borderOffset, this.getHeight(), paint);
				canvas.drawLine(this.getWidth() - this.borderOffset, this.borderOffset, this.getWidth() - this.borderOffset, this.getHeight(), paint);
				break;

			// 3: middle
			case 3:
				// Middle lines fill the full height and draw only the side lines.
				canvas.drawRect(this.borderHPaddingDefault, 0, this.getWidth() - this.borderHPaddingDefault, this.getHeight(), paint);
				paint.setAlpha(255);
				paint.setColor(this.borderColor);

				canvas.drawLine(this.borderOffset, 0, this.borderOffset, this.getHeight(), paint);
				canvas.drawLine(this.getWidth() - this.borderOffset, 0, this.getWidth() - this.borderOffset, this.getHeight(), paint);
				break;

			// 4: last line in list
			case 4:
				// Mode 4 mirrors mode 2: no top line, and the fill starts at the top edge.
				canvas.drawRect(this.borderHPaddingDefault, 0, this.getWidth() - this.borderHPaddingDefault, this.getHeight() - this.borderVPaddingDefault, paint);
				paint.setAlpha(255);
				paint.setColor(this.borderColor);

				canvas.drawLine(this.borderOffset, this.getHeight() - this.borderOffset, this.getWidth() - this.borderOffset, this.getHeight() - this.borderOffset, paint);
				canvas.drawLine(this.borderOffset, 0, this.borderOffset, this.getHeight() - this.borderOffset, paint);
				canvas.drawLine(this.getWidth() - this.borderOffset, 0, this.getWidth() - this.borderOffset, this.getHeight() - this.borderOffset, paint);
				break;

			// 0 and 5: don't draw borders
			default:
				// Covers modes 0 and 5; filling the whole view is optional here.
				if (this.drawBackgroundWithoutBorders) {
					canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
				}
				paint.setAlpha(255);
				break;
		}

		// text color, inverted while a link is pressed
		if (this.dataServiceLine.hasLink() && this.isPressed) {
			// A pressed link row shows white text over the focus color.
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(this.textColor);
		}

		int linkIndicatorWidth = 0;

		// draw link indicator, if required
		if (this.dataServiceLine.hasLink()) {
			// The symbol width plus padding is reserved from the right edge; the page-state
			// symbol, right image and texts are placed to its left.
			linkIndicatorWidth = (int) paint.measureText(LINK_INDICATOR) + this.linkIndicatorPadding;

			int linkX = this.width - linkIndicatorWidth - this.borderHPaddingDefault;
			// Centers the symbol baseline. Example: fieldHeight 60, textHeightAverage 30, ascent
			// -25 gives (60-30)/2+25 = 40.
			int linkY = ((this.fieldHeight - this.textHeightAverage) / 2 - this.ascent);

			paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			canvas.drawText(LINK_INDICATOR, linkX, linkY, paint);
		}

		// draw link page state, if required
		// symbol is set only if dataServiceLine.hasLink() == true
		int linkPageStateImageWidth = 0;

		// Only link lines get a symbol, and codes other than 1, 3 and 4 clear it.
		if (!TextUtils.isEmpty(this.linkPageStateSymbol)) {
			linkPageStateImageWidth = (int) paint.measureText(this.linkPageStateSymbol) + this.imagePadding;

			// Placed left of the link indicator; imagePadding is part of the measured width and is
			// added back so the padding sits to the right of the symbol.
			int linkPageStateX = this.width - linkIndicatorWidth - linkPageStateImageWidth + this.imagePadding - this.horizontalPaddingRight;
			int linkPageStateY = ((this.fieldHeight - this.textHeightAverage) / 2 - this.ascent);

			paint.setTypeface(this.linkPageStateTypeface);

			canvas.drawText(this.linkPageStateSymbol, linkPageStateX, linkPageStateY, paint);
		}

		int leftImageWidth = 0;
		if (this.leftImage != null) {
			leftImageWidth = this.leftImage.getWidth() + this.imagePadding;
			// Images are centered vertically in the full field height, not in a text row.
			int leftImageY = (this.fieldHeight - this.leftImage.getHeight()) / 2;
			canvas.drawBitmap(this.leftImage, this.horizontalPaddingLeft, leftImageY, paint);
		}

		int rightImageWidth = 0;
		if (this.rightImage != null) {
			rightImageWidth = this.rightImage.getWidth() + this.imagePadding;
			// The right image sits left of the link indicator and the state symbol.
			int rightImageX = this.width - linkIndicatorWidth - linkPageStateImageWidth + this.imagePadding - rightImageWidth - this.horizontalPaddingRight;
			int rightImageY = (this.fieldHeight - this.rightImage.getHeight()) / 2;
			canvas.drawBitmap(this.rightImage, rightImageX, rightImageY, paint);
		}

		// A ruler draws a line at mid height between the images and the link area in place of any
		// text.
		if (this.dataServiceLine.isHorizontalRuler()) {
			int ypos = this.getHeight() / 2;
			canvas.drawLine(this.horizontalPaddingLeft + leftImageWidth, ypos, this.width - linkIndicatorWidth - rightImageWidth - this.horizontalPaddingRight, ypos, paint);
		} else {
			// calculate max. string widths
			for (int i = 0; i < this.leftTextParts.size(); i++) {
				// Row i has its baseline at verticalPadding + lineHeight*i - ascent.
				String leftText = this.leftTextParts.elementAt(i);
				String rightText = this.rightTextParts.elementAt(i);

				int leftTextWidth = (int) paint.measureText(leftText);
				int rightTextWidth = (int) paint.measureText(rightText);
				// Width left for both texts after paddings, gap, images and link symbols. Example:
				// width 400, space 8, paddings 20/20, link 30 gives 322; totalWidth, the right
				// edge for the right text, is 370.
				int totalTextWidth = this.width - this.spaceWidth - this.horizontalPaddingLeft - this.horizontalPaddingRight;
				int totalWidth = this.width;
				totalTextWidth -= linkIndicatorWidth + leftImageWidth + rightImageWidth + linkPageStateImageWidth;
				totalWidth -= linkIndicatorWidth + rightImageWidth + linkPageStateImageWidth;

				// The typeface is set on every row, since drawing the link symbols above changed
				// it.
				if ("bold".equals(this.fontStyle)) {
					paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else if ("italic".equals(this.fontStyle)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
					} else {
						// older versions: simulate italic by skewing the normal font
						paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
						// Before ICE_CREAM_SANDWICH, italic is imitated with a negative skew on
						// the normal face.
						paint.setTextSkewX(-0.25f);
					}
				} else {
					paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}

				// When both texts fit, the left text follows the left image and the right text
				// ends at the right padding.
				if (leftTextWidth + rightTextWidth <= totalTextWidth) {
					// everything fits
					if (!"".equals(leftText)) {
						canvas.drawText(leftText, this.horizontalPaddingLeft + leftImageWidth, this.verticalPadding + (this.lineHeight * i - this.ascent), paint);
					}
					if (!"".equals(rightText)) {
						int xpos = totalWidth - rightTextWidth - this.horizontalPaddingRight;
						canvas.drawText(rightText, xpos, this.verticalPadding + (this.lineHeight * i - this.ascent), paint);
					}
				} else {
					// too long -> try two draw near the middle
					if (leftTextWidth < (totalTextWidth / 2)) {
						// use shorter length for text1
						rightTextWidth = (totalTextWidth - leftTextWidth);
					} else if (rightTextWidth < (totalTextWidth / 2)) {
						// use shorter length for text2
						leftTextWidth = (totalTextWidth - rightTextWidth);
					} else {
						// use half length for each text
						leftTextWidth = totalTextWidth / 2;
						rightTextWidth = totalTextWidth / 2;
					}

					// draw left text, check if longer than possible
					if (!"".equals(leftText)) {

						// Budgets from above: if the left text fits in half, the right gets the
						// rest; else if the right fits in half, the left gets the rest; otherwise
						// each gets half. Example: 300 available, left 100, right 250 gives the
						// right a budget of 200.
						if (paint.measureText(leftText) > leftTextWidth) {
							String tempText = leftText;
							// shorten string
							while ((paint.measureText(tempText + "...") > leftTextWidth) && (tempText.length() > 0)) {
								// One character is dropped per pass until the text plus "..."
								// fits; if nothing fits, only "..." is drawn.
								tempText = tempText.substring(0, tempText.length() - 1);
							}
							canvas.drawText(tempText + "...", this.horizontalPaddingLeft + leftImageWidth, this.verticalPadding + (this.lineHeight * i - this.ascent), paint);
						} else {
							// just print
							canvas.drawText(leftText, this.horizontalPaddingLeft + leftImageWidth, this.verticalPadding + (this.lineHeight * i - this.ascent), paint);
						}
					}

					// draw right text, check if longer than possible
					if (!"".equals(rightText)) {
						// The right column starts at the left edge of its budget, so a right text
						// shorter than its budget is not flush with the right margin.
						int xpos = totalWidth - rightTextWidth - this.horizontalPaddingRight;

						if (paint.measureText(rightText) > rightTextWidth) {
							String tempText = rightText;
							// shorten string
							while ((paint.measureText(tempText + "...") > rightTextWidth) && (tempText.length() > 0))
								tempText = tempText.substring(0, tempText.length() - 1);
							canvas.drawText(tempText + "...", xpos, this.verticalPadding + (this.lineHeight * i - this.ascent), paint);
						} else {
							// just print
							canvas.drawText(rightText, xpos, this.verticalPadding + (this.lineHeight * i - this.ascent), paint);
						}
					}
				}
			}
		}
		// Restores the color TextView had before this draw.
		paint.setColor(tempColor);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Only link lines react to pressing; comparing with the cache skips redundant redraws.
		if (this.dataServiceLine.hasLink()) {
			// check, if pressed status has changed
			if (this.isPressed != this.isPressed()) {
				this.isPressed = this.isPressed();
				this.invalidate();
			}
		}
	}

	/**
	 * Only the first DataServiceLineView child counts; other kinds of child views before it are
	 * skipped.
	 */
	private boolean isFirstLineInLayout() {
		boolean first = false;
		if (this.lineLayout != null) {
			for (int i = 0; i < this.lineLayout.getChildCount(); i++) {
				View view = this.lineLayout.getChildAt(i);
				if (view instanceof DataServiceLineView) {
					// first DataServiceLineView
					if (this == view) {
						first = true;
					}
					break;
				}
			}
		}
		return first;
	}

	/**
	 * Scans from the end to find the last DataServiceLineView child.
	 */
	private boolean isLastLineInLayout() {
		boolean last = false;
		if (this.lineLayout != null) {
			for (int i = this.lineLayout.getChildCount() - 1; i >= 0; i--) {
				View view = this.lineLayout.getChildAt(i);
				if (view instanceof DataServiceLineView) {
					// last DataServiceLineView
					if (this == view) {
						last = true;
					}
					break;
				}
			}
		}
		return last;
	}

	/**
	 * Returns the nearest following DataServiceLineView sibling, or null; onDraw calls this only
	 * after checking that this line is not the last one.
	 */
	private DataServiceLineView getNextLineInLayout() {
		if (this.lineLayout != null && this.lineLayout.indexOfChild(this) + 1 < this.lineLayout.getChildCount()) {
			for (int i = this.lineLayout.indexOfChild(this) + 1; i < this.lineLayout.getChildCount(); i++) {
				View view = this.lineLayout.getChildAt(i);
				if (view instanceof DataServiceLineView) {
					// next DataServiceLineView
					return (DataServiceLineView) view;
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds the row vectors from scratch; it runs on every width change and after each received
	 * image.
	 */
	private void distributeTextToSides() {
		this.leftTextParts = new Vector<String>();
		this.rightTextParts = new Vector<String>();

		String leftText = this.dataServiceLine.getDisplayData().getLeftText().trim();
		String rightText = this.dataServiceLine.getDisplayData().getRightText().trim();

		// check for text wrap
		if (this.dataServiceLine.isTextWrap() && !this.dataServiceLine.isHorizontalRuler()) {
			// The width reserved here covers the link indicator and the images, but not the
			// page-state symbol.
			float totalTextWidth = this.width - this.spaceWidth - this.horizontalPaddingLeft - this.horizontalPaddingRight;

			if (this.dataServiceLine.hasLink()) {
				totalTextWidth -= (int) this.getPaint().measureText(LINK_INDICATOR) + this.linkIndicatorPadding;
			}

			if (this.leftImage != null) {
				totalTextWidth -= this.leftImage.getWidth() + this.imagePadding;
			}

			if (this.rightImage != null) {
				totalTextWidth -= this.rightImage.getWidth() + this.imagePadding;
			}

			float leftTextWidth = this.getPaint().measureText(leftText);
			float rightTextWidth = this.getPaint().measureText(rightText);

			// Each pass emits one row and cuts the texts down, until both remainders fit or no
			// width is left. Example: 200 available, left 50, right 400: the right gets 150, row 1
			// holds the left text and about 150 px of the right text, and later rows have an empty
			// left side.
			while (totalTextWidth > 0 && leftTextWidth + rightTextWidth > totalTextWidth) {
				if (leftTextWidth < (totalTextWidth / 2)) {
					// use shorter length for text1
					rightTextWidth = (totalTextWidth - leftTextWidth);

					// look for last space in range of drawable text width
					String subString = this.shortenString(rightText, rightTextWidth);

					// crop substring and add to vector
					this.leftTextParts.addElement(leftText);
					this.rightTextParts.addElement(subString);

					// crop entire string, remove spaces and check next round
					leftText = "";
					leftTextWidth = 0;
					// Cutting by the piece's length works because shortenString returns a prefix
					// of its input.
					rightText = rightText.substring(subString.length()).trim();
					rightTextWidth = this.getPaint().measureText(rightText);
				} else if (rightTextWidth < (totalTextWidth / 2)) {
					// use shorter length for text2
					leftTextWidth = (totalTextWidth - rightTextWidth);

					// look for last space in range of drawable text width
					String subString = this.shortenString(leftText, leftTextWidth);

					// crop substring and add to vector
					this.leftTextParts.addElement(subString);
					this.rightTextParts.addElement(rightText);

					// crop entire string, remove spaces and check next round
					leftText = leftText.substring(subString.length()).trim();
					leftTextWidth = this.getPaint().measureText(leftText);
					rightText = "";
					rightTextWidth = 0;
				} else {
					// use half length for each text
					leftTextWidth = totalTextWidth / 2;
					rightTextWidth = totalTextWidth / 2;

					// look for last space in range of drawable text width
					String leftSubString = this.shortenString(leftText, leftTextWidth);
					String rightSubString = this.shortenString(rightText, rightTextWidth);

					// crop substring and add to vector
					this.leftTextParts.addElement(leftSubString);
					this.rightTextParts.addElement(rightSubString);

					// crop entire string, remove spaces and check next round
					leftText = leftText.substring(leftSubString.length()).trim();
					leftTextWidth = this.getPaint().measureText(leftText);
					rightText = rightText.substring(rightSubString.length()).trim();
					rightTextWidth = this.getPaint().measureText(rightText);
				}

			}
		}

		// The final remainder forms the last row; without wrapping, it is the only row.
		this.leftTextParts.addElement(leftText);
		this.rightTextParts.addElement(rightText);

		// The height depends on the row count, so it is recomputed after every redistribution.
		this.calculateHeight();
	}

	private void calculateHeight() {
		// Example metrics: ascent -30, descent 8 and text size 32 give textDistance 38, lineHeight
		// 32 and textHeightAverage 35.
		this.ascent = (int) this.getPaint().ascent();
		this.textDistance = (int) this.getPaint().descent() - this.ascent;
		this.lineHeight = (int) Math.ceil(this.getPaint().getTextSize());
		this.textHeightAverage = (this.textDistance + this.lineHeight) / 2;

		int leftImageHeight = 0;
		if (this.leftImage != null) {
			leftImageHeight = this.leftImage.getHeight();
		}

		int rightImageHeight = 0;
		if (this.rightImage != null) {
			rightImageHeight = this.rightImage.getHeight();
		}

		int linkIndicatorHeight = 0;

		this.verticalPadding = this.borderVPaddingDefault + this.getResources().getDimensionPixelSize(R.dimen.line_vpadding_default);

		int imageMinGap = this.getResources().getDimensionPixelSize(R.dimen.line_image_min_gap);

		// calculate maximum height
		this.fieldHeight = Math.max(this.lineHeight * this.leftTextParts.size(), Math.max(imageMinGap * 2 + leftImageHeight, imageMinGap * 2 + rightImageHeight)) + this.verticalPadding * 2;

		// check if padding is needed for images
		if (leftImageHeight >= this.lineHeight || rightImageHeight >= this.lineHeight || linkIndicatorHeight >= this.lineHeight) {
			// This happens after fieldHeight is fixed, so it only moves the text down within the
			// same height.
			this.verticalPadding += imageMinGap;
		}

		// Link lines get extra height and shift their text down.
		if (this.dataServiceLine.hasLink()) {
			// additional space for lines with a link
			this.fieldHeight += this.getResources().getDimensionPixelSize(R.dimen.line_link_added_height);
			this.verticalPadding += this.getResources().getDimensionPixelSize(R.dimen.line_link_added_vpadding);
		}
	}

	/**
	 * Cuts at the last space while the text is too wide, and drops single characters once no space
	 * is left. Example: "alpha beta gamma" becomes "alpha beta" when that fits; the result may be
	 * empty.
	 */
	private String shortenString(String in, float length) {
		String out = in;

		while (this.getPaint().measureText(out) > length && out.length() > 0) {
			if (out.lastIndexOf(' ') != -1) {
				out = out.substring(0, out.lastIndexOf(' '));
			} else {
				out = out.substring(0, out.length() - 1);
			}
		}

		return out;
	}

	/**
	 * Neighboring views read this to check isNewEntry when they choose their border mode.
	 */
	public DataServiceLine getElement() {
		return this.dataServiceLine;
	}

	/**
	 * The containing list is only stored and returned here.
	 */
	public ViewGroup getContainingList() {
		return this.containingList;
	}

	public void setContainingList(ViewGroup containingList) {
		this.containingList = containingList;
	}

	/**
	 * Lines without a link keep their previous symbol, which starts as null; postInvalidate allows
	 * this to be called off the UI thread.
	 */
	public void updateLinkPageState(int linkPageState) {
		this.linkPageState = linkPageState;

		if (this.dataServiceLine.hasLink()) {
			switch (this.linkPageState) {
				case 1:
					this.linkPageStateSymbol = LINK_STATE_NEW;
					this.linkPageStateTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
					break;
				case 4:
					this.linkPageStateSymbol = LINK_STATE_UPLOAD_PENDING;
					this.linkPageStateTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
					break;
				case 3:
					this.linkPageStateSymbol = LINK_STATE_CHANGED;
					this.linkPageStateTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
					break;
				default:
					this.linkPageStateSymbol = null;
					this.linkPageStateTypeface = null;
					break;
			}
		}

		this.postInvalidate();
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);

		// Each action becomes one menu item titled with the action's title.
		for (int i = 0; i < this.dataServiceLine.actionCount(); i++) {
			final DataServiceAction action = this.dataServiceLine.getActionAt(i);

			/* skip call actions on devices without telephony */
			if ("call".equalsIgnoreCase(action.getType()) && !this.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				continue;
			}

			MenuItem item = menu.add(action.getTitle());

			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem clickedItem) {

					Logger.d(TAG, "do action: " + action.getTitle());
					// The selection goes to the controller together with this line's backend id;
					// returning true marks the click as handled.
					DataServiceLineView.this.dataServiceDisplayController.onActionSelected(DataServiceLineView.this.backendId, action);

					return true;
				}
			});
		}
	}

	/**
	 * A URL may match both sides, and then both are set. Null data or bytes that cannot be decoded
	 * give that side the placeholder.
	 */
	protected void imageReceived(String imageUrl, byte[] imageData) {

		if (imageUrl != null) {
			// check, if left or right image
			if (imageUrl.equals(this.leftURL)) {
				boolean hasImage = false;
				// check, if image is available
				if (imageData != null) {
					Bitmap srcImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

					if (srcImage != null) {

						int size = 1;

						// A prefix such as "3" in "3lines" sets the height to three rows; an
						// unparsable prefix is logged and the height stays at one row.
						if (this.leftSize != null && this.leftSize.endsWith("lines")) {

							try {
								String sizeS = this.leftSize.substring(0, this.leftSize.indexOf("lines"));

								size = Integer.parseInt(sizeS);

							} catch (NumberFormatException nfe) {
								Logger.e(TAG, "error parsing icon size value: " + this.leftSize, nfe);
							}

						}

						// Height is lineHeight*size - 2, and width keeps the aspect ratio.
						// Example: lineHeight 32, size 2 and a 100×50 source give 62 px high and
						// 124 px wide.
						int scaleHeight = this.lineHeight * size - 2;
						int scaleWidth = scaleHeight * srcImage.getWidth() / srcImage.getHeight();
						this.leftImage = Bitmap.createScaledBitmap(srcImage, scaleWidth, scaleHeight, true);
						// With no density set, the canvas draws the bitmap at its pixel size
						// without rescaling.
						this.leftImage.setDensity(Bitmap.DENSITY_NONE);
						hasImage = true;
					} else {
						Logger.e(TAG, "error decoding image of size " + imageData.length + " for URL: " + imageUrl);
					}
				}

				/* set dummy icon */
				if (!hasImage) {
					// The placeholder resource is used as decoded, without scaling to the line
					// height.
					this.leftImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.missing_image);
				}

			}
			// The right image is handled the same way as the left one.
			if (imageUrl.equals(this.rightURL)) {
				boolean hasImage = false;
				if (imageData != null) {
					Bitmap srcImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

					if (srcImage != null) {
						int size = 1;

						if (this.rightSize != null && this.rightSize.endsWith("lines")) {

							try {
								String sizeS = this.rightSize.substring(0, this.rightSize.indexOf("lines"));

								size = Integer.parseInt(sizeS);

							} catch (NumberFormatException nfe) {
								Logger.e(TAG, "error parsing icon size value: " + this.rightSize, nfe);
							}
						}

						// The right icon is scaled by the same rule as the left one, using
						// rightSize.
						int scaleHeight = this.lineHeight * size - 2;
						int scaleWidth = scaleHeight * srcImage.getWidth() / srcImage.getHeight();
						this.rightImage = Bitmap.createScaledBitmap(srcImage, scaleWidth, scaleHeight, true);
						this.rightImage.setDensity(Bitmap.DENSITY_NONE);
						hasImage = true;

					} else {
						Logger.e(TAG, "error decoding image of size " + imageData.length + " for URL: " + imageUrl);
					}

				}

				/* set dummy icon */
				if (!hasImage) {
					this.rightImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.missing_image);
				}

			}

			// The new image widths reduce the text width and may change fieldHeight, so the rows
			// are rebuilt before layout and redraw are requested.
			this.distributeTextToSides();

			// request a new layout pass so the new size is measured
			this.requestLayout();

			// and force a new drawing run
			this.postInvalidate();
		}
	}
}

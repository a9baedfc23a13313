package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Layout-Klasse für Android, welches die Kindelemente nicht vertikal oder
 * horizontal platziert, sondern flexibel "umbrechen" lässt.
 * 
 */
public class FlowLayout extends ViewGroup {
	/**
	 * When true, each row is centred with its natural child widths; when false, each row is
	 * stretched so the row fills the width.
	 */
	private final boolean centerHorizontal;
	/**
	 * A value of 0 or less means no limit on items per row; the one-argument constructor passes
	 * -1.
	 */
	private final int maxItemsPerRow;

	// Diese Liste wird nur für eine Anzeige bei zentriertem Layout erzeugt
	private Vector<View> lineElements;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		private final int horizontalSpacing;
		private final int verticalSpacing;

		/**
		 * 
		 * @param horizontalSpacing
		 *            Pixelspacing between children horizontally
		 * @param verticalSpacing
		 *            Pixelspacing between children vertically
		 */
		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			// The base width and height are 0; this class keeps only the spacing, and the children
			// are sized in onMeasure.
			super(0, 0);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}

	public FlowLayout(Context context) {
		this(context, -1, false);
	}

	public FlowLayout(Context context, int maxItemsPerRow,
			boolean centerHorizontal) {
		this(context, maxItemsPerRow, centerHorizontal, null);
	}

	public FlowLayout(Context context, int maxItemsPerRow,
			boolean centerHorizontal, AttributeSet attrs) {
		super(context, attrs);

		this.maxItemsPerRow = maxItemsPerRow;
		this.centerHorizontal = centerHorizontal;

		// lineElements exists only in centred mode; onLayout uses it only on that path.
		if (centerHorizontal)
			lineElements = new Vector<View>();
	}

	/**
	 * Algorithmus von measuring, d.h. Kindern werden Größen von oben (!)
	 * vorgeschrieben (widthMeasureSpec, heightMeasureSpec). Gesamtbreite wird
	 * ermittelt, ohne Überschreitung der übergebenen Maße.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The available width is always the full offered size minus the padding, even under a
		// wrap_content spec.
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
				- getPaddingBottom();

		int count = getChildCount();

		int lineHeight = 0;

		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		if (centerHorizontal) {

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					LayoutParams lp = (LayoutParams) child.getLayoutParams();
					child.measure(MeasureSpec.makeMeasureSpec(width,
							MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(height,
									MeasureSpec.UNSPECIFIED));

					int childw = child.getMeasuredWidth();

					// A child that does not fit starts a new line and is counted in that line.
					if (xpos + childw > width) {
						xpos = getPaddingLeft();
						ypos += lineHeight;

						lineHeight = 0;
					}

					// The vertical spacing is added to the line height, so each row takes its
					// tallest child plus that child's spacing.
					lineHeight = Math.max(lineHeight,
							child.getMeasuredHeight() + lp.verticalSpacing);

					xpos += lp.horizontalSpacing + childw;
				}
			}

			// End of multi-row measuring code for centered horizontal layout
			ypos += lineHeight;

			height = ypos;
		} else {
			// The non-centred path must break rows exactly as onLayout does; the two loops have to
			// change together.
			int currentChildIndex = 0;

			// Implementation of (first) multi-line measuring code:
			while (currentChildIndex < getChildCount()) {

				lineHeight = 0;
				int childWidth = 0;
				int itemsInRow = 0;

				// Iterate until the end of line has been reached
				boolean rowFull = false;
				while (!rowFull && currentChildIndex < getChildCount()) {
					View child = getChildAt(currentChildIndex);

					if (child.getVisibility() != GONE) {
						LayoutParams lp = (LayoutParams) child.getLayoutParams();
						child.measure(MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.AT_MOST),
								MeasureSpec.makeMeasureSpec(height,
										MeasureSpec.UNSPECIFIED));

						lineHeight = Math.max(lineHeight,
								child.getMeasuredHeight() + lp.verticalSpacing);

						int measuredChildWidth = child.getMeasuredWidth();
						// Recalculate max child width, for lines with different
						// child widths
						int newChildWidth = Math.max(childWidth,
								measuredChildWidth);

						// A full row leaves the index on this child, so the child is measured
						// again and opens the next row.
						if (maxItemsPerRow > 0 && itemsInRow >= maxItemsPerRow) {
							rowFull = true;
						} else if (itemsInRow > 0 && (newChildWidth + lp.horizontalSpacing)
								* (itemsInRow + 1) > width) {
							rowFull = true;
						} else {
							childWidth = newChildWidth;
							itemsInRow++;
						}
					}

					// A child wider than the whole width gets a row of its own.
					if (!rowFull)
						currentChildIndex++;
				}

				ypos += lineHeight;
			}

			height = ypos;
		}

		setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
				height + getPaddingBottom());
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Default children get 1px of spacing in each direction.
		return new LayoutParams(1, 1); // default of 1px spacing
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Passe die Breite der Elemente einer Zeile gleichmäßig an, sodass die
	 * Zeile die verfügbare Breite ausfüllt; dann wird direkt die Kinderbreite
	 * für die View angepasst.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;

		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		int currentChildIndex = 0;

		if (centerHorizontal) {
			int lineWidth = getPaddingLeft();
			int lineHeight = 0;

			lineElements.removeAllElements();

			// First pass: adding child elements
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);

				if (child.getVisibility() != GONE) {
					int childWidth = child.getMeasuredWidth();

					LayoutParams lp = (LayoutParams) child.getLayoutParams();
					// The line is flushed when the next child would pass the right padding.
					if (lineWidth + childWidth > width - getPaddingRight()) {

						// Set initial x pos. for first child
						xpos += (width - lineWidth) / 2;

						for (int j = 0; j < lineElements.size(); j++) {
							View lineElement = lineElements.get(j);

							int lineElementWidth = lineElement
									.getMeasuredWidth();
							int lineElementHeight = lineElement
									.getMeasuredHeight();
							LayoutParams lineElementLayoutParams = (LayoutParams) lineElement
									.getLayoutParams();

							lineElement.layout(xpos, ypos, xpos
									+ lineElementWidth, ypos
									+ lineElementHeight);

							xpos += lineElementLayoutParams.horizontalSpacing
									+ lineElementWidth;

							// The row takes its tallest placed element plus its spacing.
							lineHeight = Math.max(
									lineHeight,
									lineElementHeight
											+ lineElementLayoutParams.verticalSpacing);
						}

						ypos += lineHeight;

						lineWidth = getPaddingLeft();
						xpos = getPaddingLeft();

						lineElements.removeAllElements();
						lineHeight = 0;
					}

					// The child that overflowed starts the new line.
					lineElements.add(child);
					lineWidth += lp.horizontalSpacing + childWidth;
				}
			}

			// Second pass: lay out last row
			if (lineElements.size() > 0) {
				// Set initial x pos. for first child
				xpos += (width - lineWidth) / 2;

				for (int j = 0; j < lineElements.size(); j++) {
					View lineElement = lineElements.get(j);

					int lineElementWidth = lineElement.getMeasuredWidth();
					int lineElementHeight = lineElement.getMeasuredHeight();
					LayoutParams lineElementLayoutParams = (LayoutParams) lineElement
							.getLayoutParams();

					lineElement.layout(xpos, ypos,
							xpos + lineElementWidth, ypos + lineElementHeight);

					xpos += lineElementLayoutParams.horizontalSpacing
							+ lineElementWidth;
				}
			}

			// Reset line elements collection
			lineElements.removeAllElements();
		} else {
			width -= getPaddingLeft() + getPaddingRight();
			while (currentChildIndex < getChildCount()) {
				int lineHeight = 0;
				int childWidth = 0;
				int combinedChildWidth = 0;
				int itemsInRow = 0;

				int rowStartIndex = currentChildIndex;

				// Iterate until the end of line has been reached
				boolean rowFull = false;
				while (!rowFull && currentChildIndex < getChildCount()) {
					View child = getChildAt(currentChildIndex);

					if (child.getVisibility() != GONE) {
						LayoutParams lp = (LayoutParams) child.getLayoutParams();

						int newChildWidth = Math.max(childWidth,
								child.getMeasuredWidth());

						if (maxItemsPerRow > 0 && itemsInRow >= maxItemsPerRow) {
							rowFull = true;
						} else if (itemsInRow > 0 && (newChildWidth + lp.horizontalSpacing)
								* (itemsInRow + 1) > width) {
							rowFull = true;
						} else {
							childWidth = newChildWidth;

							combinedChildWidth += lp.horizontalSpacing;
							itemsInRow++;
						}
					}

					if (!rowFull)
						currentChildIndex++;
				}

				// Divide up right space for elements
				combinedChildWidth += itemsInRow * childWidth;
				int additionalChildWidth = 0;

				// The space that is left is split evenly: 300px of width with 2 items of 100 and
				// 10px spacing leaves 80, so each item grows by 40.
				if (combinedChildWidth < width && itemsInRow > 0) {
					int remaining = width - combinedChildWidth;

					// Integer division may leave a few pixels unused
					additionalChildWidth = remaining / itemsInRow;
					childWidth += additionalChildWidth;
				}

				// Implementation of (final) multi-line layout code:
				for (int i = rowStartIndex; i < currentChildIndex; i++) {
					View child = getChildAt(i);

					if (child.getVisibility() != GONE) {
						LayoutParams lp = (LayoutParams) child.getLayoutParams();

						// Half the spacing goes before the child and half after it.
						xpos += lp.horizontalSpacing / 2;

						int childHeight = child.getMeasuredHeight();
						// Each child is measured again at the stretched width, so every item in
						// the row has the same width.
						child.measure(
								MeasureSpec.makeMeasureSpec(childWidth,
										MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(childHeight,
										MeasureSpec.EXACTLY));
						// The child is moved down by the vertical spacing and keeps its measured
						// height.
						child.layout(xpos, lp.verticalSpacing + ypos, xpos
								+ childWidth, lp.verticalSpacing + ypos + childHeight);

						lineHeight = Math.max(lineHeight,
								lp.verticalSpacing + childHeight);

						xpos += lp.horizontalSpacing / 2 + childWidth;
					}
				}

				xpos = getPaddingLeft();
				ypos += lineHeight;
			}
		}
	}

}

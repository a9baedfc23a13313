package com.dalverix.android.sap.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility methods for visual appearance: Colors, Fonts, Styles...
 */
public final class LayoutUtils {
	
	/**
	 * Starts at 1, so a generated ID is never 0.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	private LayoutUtils() {
		// not used
	}

	
	// replacement for View.generateViewId() because that's only available as of API level 17
	@SuppressLint("NewApi")
	public static int generateViewId() {

		if (Build.VERSION.SDK_INT >= 17) {
			return View.generateViewId();
		} else {
			// A compare-and-set loop keeps IDs unique across threads; after 0x00FFFFFF it wraps
			// back to 1, which avoids the range at 0x01000000 and above.
			for (;;) {
				final int result = sNextGeneratedId.get();
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		}
	}
	
	/**
	 * Calculates the default font size for the app: the system text size
	 * (based on the system layout) plus 2.
	 * @param context
	 * @return the default font size of the app
	 */

	public static int getDefaultFontSize(final Context context) {
		// Converts the default TextView size from pixels to dp, then adds 2.
		final float scale = context.getResources().getDisplayMetrics().density;
		final TextView tv = new TextView(context);		
		return (int) Math.round((tv.getTextSize() / scale))+2;
	}
	
	/**
	 * Custom style colours win; each colour missing from the custom style comes from the default
	 * style. A colour whose lookup returns the "ErrorColorDefinitionMissing" marker is skipped, so
	 * the button keeps its current colour.
	 */
	public static void applyButtonColors(AppCompatButton button, SapStyle defaultButtonStyle, SapStyle customButtonStyle, PersistenceService persistenceService) {
		Integer bColor = null;
		Integer tColor = null;
		if (customButtonStyle != null) {
			String colorName = customButtonStyle.getBackgroundColor();
			if (colorName != null) {
				SapColor color = persistenceService.getColor(colorName);
				if (!"ErrorColorDefinitionMissing".equals(color.getName())) {
					bColor = color.getValue();
				}
			} else {
				if (defaultButtonStyle != null) {
					SapColor color = persistenceService.getColor(defaultButtonStyle.getBackgroundColor());
					if (!"ErrorColorDefinitionMissing".equals(color.getName())) {
						bColor = color.getValue();
					}
				}
			}
			colorName = customButtonStyle.getTextColor();
			if (colorName != null) {
				SapColor color = persistenceService.getColor(colorName);
				if (!"ErrorColorDefinitionMissing".equals(color.getName())) {
					tColor = color.getValue();
				}
			} else {
				if (defaultButtonStyle != null) {
					SapColor color = persistenceService.getColor(defaultButtonStyle.getTextColor());
					if (!"ErrorColorDefinitionMissing".equals(color.getName())) {					
						tColor = color.getValue();
					}
				}
			}
		} else if (defaultButtonStyle != null) {
			SapColor color = persistenceService.getColor(defaultButtonStyle.getBackgroundColor());
			if (!"ErrorColorDefinitionMissing".equals(color.getName())) {
				bColor = color.getValue();
			}
			color = persistenceService.getColor(defaultButtonStyle.getTextColor());
			if (!"ErrorColorDefinitionMissing".equals(color.getName())) {
				tColor = color.getValue();
			}
		}
		
		if (bColor != null) {
			// From API 21 one tint for all states is enough, because the platform draws the
			// pressed feedback itself.
			if (Build.VERSION.SDK_INT >= 21) {
				ColorStateList csl = new ColorStateList (new int[][]{ new int[]{} }, new int[] {bColor});
				button.setSupportBackgroundTintList(csl);
			} else {
				// use a ColorStateList with custom pressed color to highlight button as required
				int pressedBgColor = RGBColorUtils.shadeMaterialColor(bColor, -0.125f);
				ColorStateList csl = new ColorStateList (new int[][]{ new int[]{android.R.attr.state_pressed}, new int[]{} }, new int[] {pressedBgColor, bColor});
				button.setSupportBackgroundTintList(csl);
			}
		}
		if (tColor != null) button.setTextColor(tColor);
	}
	
	
	public static GradientDrawable getThemedTitleGradientBackground(PersistenceService persistenceService) {
		final SapStyle titlebarStyle = persistenceService.getStyle("titlebar");
		final int titlebarBackgroundColor = persistenceService.getColor(titlebarStyle.getBackgroundColor()).getValue();
		final SapColor colorGradient = persistenceService.getColor(titlebarStyle.getBackgroundColorGradient());
		int titlebarBackgroundColorGradient = colorGradient.getValue();
		// The NO_AUTO_GRADIENT marker forces a flat title bar, while equal colours instead get a
		// computed gradient.
		if ("com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT".equalsIgnoreCase(colorGradient.getName())) {
			// fixed color scheme defined, do nothing here
			titlebarBackgroundColorGradient = titlebarBackgroundColor;
		} else if (titlebarBackgroundColor == titlebarBackgroundColorGradient) {
			// color scheme without a gradient was delivered, calculate a gradient from the main color
			titlebarBackgroundColorGradient = calculateAutoGradientColor(titlebarBackgroundColor);	
		}
		// TOP_BOTTOM with the gradient colour first puts the lighter or gradient colour at the
		// top.
		final GradientDrawable titlebarGradientBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] {titlebarBackgroundColorGradient, titlebarBackgroundColor});
		
		return titlebarGradientBackground;
	}
	
	public static int calculateAutoGradientColor(int backgroundColor) {
		// Adds 0.3 to saturation and 0.2 to lightness, each capped at 1; e.g. s 0.5 and l 0.4
		// become 0.8 and 0.6.
		return increaseSL(backgroundColor, 0.3, 0.2);
	}
	
	public static int calculcateFocusColor(int backgroundColor) {
		// Pure white would not change under the white blend, so it gets light grey instead.
		if (backgroundColor == Color.WHITE) {
			return Color.LTGRAY;
		} else {
			return RGBColorUtils.alphaBlend(backgroundColor, 0x88FFFFFF); // Semi-transparent white mixed with original color
		}
	}
	
	/**
	 * Returns a new color that is based on <code>color</code>, with saturation
	 * and lightness increased by <code>sInc</code> and <code>lInc</code>.
	 * 
	 * @param color
	 * @param sInc
	 * @param lInc
	 * 
	 * @return	new color
	 */
	private static int increaseSL(int color, double sInc, double lInc){
		int[] argb = RGBColorUtils.color2argbComponents(color);
		double[] ahsl = RGBColorUtils.argb2ahsl(argb[0], argb[1], argb[2], argb[3]);
		double a = ahsl[0], h = ahsl[1], s = ahsl[2], l = ahsl[3]; 

		s = Math.min(1, s + sInc);
        l = Math.min(1, l + lInc);;
        
        return RGBColorUtils.argbComponents2color(RGBColorUtils.ahsl2argb(a, h, s, l));
	}
}

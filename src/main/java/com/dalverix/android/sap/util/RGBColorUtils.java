/*
 * Converts colours between packed ARGB ints, component arrays and HSL, and derives new colours and
 * bitmaps from them. The HSL, distance, blend and shading methods all unpack colours through
 * color2argbComponents and pack results through argbComponents2color, so every channel is handled
 * as an int in 0..255. Two bitmap methods copy the source into a newly created bitmap and leave
 * the source as it is. The class holds no mutable state, and its only instance is never created.
 */
package com.dalverix.android.sap.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalverix.android.sap.logging.Logger;

public final class RGBColorUtils {

    /**
     * Ratios meant for shadeMaterialColor's percent argument: positive values move a colour toward
     * white, 0 leaves it unchanged and negative values move it toward black.
     */
    public static final float MATERIAL_PALETTE_50 = 0.90f;
    public static final float MATERIAL_PALETTE_100 = 0.70f; // and A100
    public static final float MATERIAL_PALETTE_200 = 0.50f; // and A200
    public static final float MATERIAL_PALETTE_300 = 0.333f;
    public static final float MATERIAL_PALETTE_400 = 0.166f; // and A400
    public static final float MATERIAL_PALETTE_500 = 0.0f;
    public static final float MATERIAL_PALETTE_600 = -0.125f;
    public static final float MATERIAL_PALETTE_700 = -0.25f; // and A700
    public static final float MATERIAL_PALETTE_800 = -0.375f;
    public static final float MATERIAL_PALETTE_900 = -0.5f;
    public static final float MATERIAL_PALETTE_A100 = 0.7f;
    public static final float MATERIAL_PALETTE_A200 = 0.5f;
    public static final float MATERIAL_PALETTE_A400 = 0.166f;
    public static final float MATERIAL_PALETTE_A700 = -0.25f;

    private RGBColorUtils() {
    }

    private static final String LOG_TAG = "RGBColorUtils";

    /**
     * @return [0] a, [1] r, [2] g, [3] b
     */
    public static int[] color2argbComponents(final int rgbComponents) {
        // Each channel is shifted down and masked to 8 bits, so the sign of a negative int does
        // not leak in; for example 0x80FF0000 gives {128, 255, 0, 0}.
        return new int[] { (rgbComponents >> 24) & 0xFF, (rgbComponents >> 16) & 0xFF, (rgbComponents >> 8) & 0xFF,
                rgbComponents & 0xFF };
    }

    public static int argbComponents2color(final int[] rgbComponents) {
        // Components are not masked, so each must already be in 0..255 or it spills into the
        // neighbouring channel; an alpha of 128 or more makes the packed int negative.
        return rgbComponents[0] << 24 | rgbComponents[1] << 16 | rgbComponents[2] << 8 | rgbComponents[3];
    }

    /**
     * @return [0] a, [1] h, [2] s, [3] l
     */
    public static double[] argb2ahsl(final int a, final int r, final int g, final int b) {
        // All channels are scaled to 0..1, so the returned alpha, saturation and luminance are
        // also ratios, and hue is a fraction of a full turn.
        final double aD = a / 255.0;
        final double rD = r / 255.0;
        final double gD = g / 255.0;
        final double bD = b / 255.0;

        double hue = 0.0, saturation = 0.0;
        double luminance = 0.0;
        final double max = Math.max(Math.max(rD, gD), bD);
        final double min = Math.min(Math.min(rD, gD), bD);

        luminance = (max + min) / 2.0;

        // Luminance can only be 0 when every channel is 0, so hue and saturation stay 0 for black.
        if (luminance <= 0.0) {
            // black
            return new double[] { aD, hue, saturation, luminance };
        }
        saturation = max - min;
        if (saturation > 0.0) {
            // Chroma is divided by max+min for luminance up to 0.5 and by 2-max-min above it,
            // which keeps saturation within 0..1.
            saturation = saturation / ((luminance <= 0.5) ? (max + min) : (2.0 - max - min));
            final double red = (max - rD) / (max - min);
            final double green = (max - gD) / (max - min);
            final double blue = (max - bD) / (max - min);

            // The branch is chosen by which channel is largest and which is smallest, and each
            // result is a position in sixths of the hue circle; for pure red (255,0,0), max 1 and
            // min 0 give luminance 0.5, saturation 1, and hue (5+1)/6 = 1.0 rather than 0.
            if (rD == max) {
                hue = (gD == min) ? 5.0 + blue : 1.0 - green;
            } else if (gD == max) {
                hue = (bD == min) ? 1.0 + red : 3.0 - blue;
            } else {
                hue = (rD == (min)) ? 3.0 + green : 5.0 - red;
            }
            hue /= 6.0;
            return new double[] { aD, hue, saturation, luminance };

        } else {
            // gray
            saturation = hue;
            return new double[] { aD, hue, saturation, luminance };
        }
    }

    /**
     * @return [0] a, [1] r, [2] g, [3] b
     */
    public static int[] ahsl2argb(final double a, final double h, final double s, final double l) {
        double r = l;
        double g = l;
        double b = l;
        // v is the largest channel value for this luminance and saturation; for l 0.5 and s 1 it
        // is 1.0.
        final double v = (l <= 0.5) ? l * (1.0 + s) : l + s - l * s;
        int sextant;
        double mightyNumber;
        if (v > 0) {
            double fract;
            double m;
            double sv;

            // m is the smallest channel value, mirrored around l, and sv is the chroma as a share
            // of v.
            m = l + l - v;
            sv = (v - m) / v;
            final double hSix = h * 6.0;
            // A hue of exactly 1.0 gives sextant 6, the same hue as 0, which case 6 handles like
            // sextant 0 so that argb2ahsl output round-trips.
            sextant = (int) hSix;
            fract = hSix - sextant;
            // Within each sextant, one channel climbs from m toward v (mid1) or falls from v
            // toward m (mid2), in proportion to how far the hue lies into the sextant.
            mightyNumber = (v * sv * fract);
            final double mid1 = m + mightyNumber;
            final double mid2 = v - mightyNumber;
            switch (sextant) {
            case 0:
            case 6:
                r = v;
                g = mid1;
                b = m;
                break;
            case 1:
                r = mid2;
                g = v;
                b = m;
                break;
            case 2:
                r = m;
                g = v;
                b = mid1;
                break;
            case 3:
                r = m;
                g = mid2;
                b = v;
                break;
            case 4:
                r = mid1;
                g = m;
                b = v;
                break;
            case 5:
                r = v;
                g = m;
                b = mid2;
                break;
            // A sextant outside 0..6, from a hue outside the unit range, leaves all three channels
            // at l, which is grey.
            default:
                break;
            }
        }

        // Values are cut down rather than rounded, so a channel of 0.999 becomes 254.
        return new int[] { (int) (255.0 * a), (int) (255.0 * r), (int) (255.0 * g), (int) (255.0 * b) };
    }

    public static double colorDistance(final int color1, final int color2) {
        final int[] c1 = color2argbComponents(color1);
        final int[] c2 = color2argbComponents(color2);

        // Both operands are ints, so the mean is truncated before it becomes a double; reds of 0
        // and 255 give 127, not 127.5.
        final double rmean = (c1[1] + c2[1]) / 2;
        final int r = c1[1] - c2[1];
        final int g = c1[2] - c2[2];
        final int b = c1[3] - c2[3];

        // Weights move between red and blue with the mean red, and alpha plays no part; black
        // against white gives sqrt(255² × (2.496 + 4 + 2.5)), about 764.8.
        final double weightR = 2 + rmean / 256.0;
        final double weightG = 4.0;
        final double weightB = 2 + (255 - rmean) / 256.0;

        return Math.sqrt(weightR * r * r + weightG * g * g + weightB * b * b);
    }

    public static int alphaBlend(final int originalColor, final int blendingColor) {
        final int[] blend = color2argbComponents(blendingColor);
        final double blendAlpha = blend[0] / 255.;
        final int[] in = color2argbComponents(originalColor);
        final int[] out = new int[4];

        final double inAlpha = in[0] / 255.;
        // Each channel of the blending colour is weighted by its own alpha, and the original is
        // weighted by what remains and by its own alpha; 0x80FFFFFF over opaque black gives 255 ×
        // 0.502, truncated to 128, in each channel.
        out[1] = (int) (blend[1] * blendAlpha + (1.0 - blendAlpha) * inAlpha * in[1]);
        out[2] = (int) (blend[2] * blendAlpha + (1.0 - blendAlpha) * inAlpha * in[2]);
        out[3] = (int) (blend[3] * blendAlpha + (1.0 - blendAlpha) * inAlpha * in[3]);

        // The combined alpha for that example is 0.502 + 0.498 × 1 = 1.0, so the result is
        // 0xFF808080.
        final double outAlpha = blendAlpha + (1.0 - blendAlpha) * inAlpha;
        out[0] = (int) (255.0 * outAlpha);
        return argbComponents2color(out);
    }

    public static Bitmap alphaBlendWithUnchangedTransparency(final Bitmap originalBitmap, final int blendingColor,
            final boolean minimizeComputation) {
        final Bitmap resultingBmp = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        final int[] result = new int[originalBitmap.getWidth() * originalBitmap.getHeight()];
        originalBitmap.getPixels(result, 0, originalBitmap.getWidth(), 0, 0, originalBitmap.getWidth(),
                originalBitmap.getHeight());
        final int[] blend = color2argbComponents(blendingColor);
        final double blendAlpha = blend[0] / 255.;

        // getPixels has copied the source into result, so each pixel is rewritten in place within
        // the array and the source bitmap is not touched.
        for (int i = 0; i < result.length; ++i) {
            final int[] in = color2argbComponents(result[i]);
            // A fully transparent pixel is skipped only when minimizeComputation is set; otherwise
            // it still receives the blended colour, but its alpha stays 0.
            if (minimizeComputation && (in[0] == 0)) {
                continue;
            }
            final int[] out = new int[4];
            // Unlike alphaBlend, the pixel's own alpha does not weight its colour here.
            out[1] = (int) (blend[1] * blendAlpha + (1.0 - blendAlpha) * in[1]);
            out[2] = (int) (blend[2] * blendAlpha + (1.0 - blendAlpha) * in[2]);
            out[3] = (int) (blend[3] * blendAlpha + (1.0 - blendAlpha) * in[3]);
            // The pixel keeps its original alpha, which is the unchanged transparency the method's
            // name refers to.
            out[0] = in[0];
            result[i] = argbComponents2color(out);
        }
        resultingBmp.setPixels(result, 0, originalBitmap.getWidth(), 0, 0, originalBitmap.getWidth(),
                originalBitmap.getHeight());
        return resultingBmp;
    }

    /**
     * Darken or lighten an rgb color.
     * 
     * @param color
     *            the color
     * @param percent
     *            given as ratio, shifting towards white (positive) or black (negative), e.g. 0.4 or -0.4.
     * @return the new color, fully opaque
     */
    public static int shadeMaterialColor(final int color, final float percent) {
        final int[] ca = RGBColorUtils.color2argbComponents(color);

        int t;
        float p = percent;
        if (percent < 0) {
            // The target channel value is 0 for a negative percent and 255 otherwise, and p then
            // holds the size of the move.
            t = 0;
        } else {
            t = 255;
        }
        if (percent < 0) {
            p = p * -1;
        }

        // Each channel moves a share p of the way to the target and is rounded; a channel of 100
        // with 0.5 gives 78+100 = 178, and with -0.5 gives -50+100 = 50. While |percent| stays at
        // or below 1, each channel stays in 0..255.
        final int red = Math.round((t - ca[1]) * p) + ca[1];
        final int green = Math.round((t - ca[2]) * p) + ca[2];
        final int blue = Math.round((t - ca[3]) * p) + ca[3];

        // Masking to 24 bits and subtracting 0x1000000 sets the alpha byte to 0xFF, so the input
        // alpha is discarded; red 255 with green and blue 0 becomes 0xFFFF0000.
        return (((red * 0x10000) + (green * 0x100) + blue) & 0x00FFFFFF) - 0x1000000;
    }
    
    /**
     * creates a scaled version of the original bitmap, preserving its color format
     * @param src source bitmap
     * @param dstWidth width of target bitmap
     * @param dstHeight height of target bitmap
     * @param filter use bitmap filtering when drawing
     * @return the scaled bitmap, or null on error
     */
    public static Bitmap createScaledBitmapWithUnchangedColorFormat(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        try {
            Matrix m = new Matrix();
            // Separate x and y factors map the whole source onto the target size, so the aspect
            // ratio can change.
            m.setScale((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
            // getConfig can return null for some bitmap formats, and in that case ARGB_8888 is
            // used.
            Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setFilterBitmap(filter);
            canvas.drawBitmap(src, m, paint);
            return bitmap;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "error creating scaled bitmap with unchanged color format", e);
        }
        return null;
    }

}

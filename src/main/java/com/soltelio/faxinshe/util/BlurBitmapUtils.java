/*
 * Produces a blurred picture for a view and sets it as that view's background. blur chooses the
 * area to use, shrinks it by SCALE, runs boxBlur along rows and then columns twice on an int pixel
 * array, and writes the result into the scaled copy. boxBlur keeps a running sum per colour
 * channel, so each output pixel costs the same whatever the radius. The source bitmap is only
 * read, never changed.
 */
package com.soltelio.faxinshe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewParent;

/** Blurred copies of a view's picture, used to hide part of a sample image. */
public class BlurBitmapUtils {

    /** Work is done on a copy scaled down by this factor (the blur hides the lost detail). */
    private static final int SCALE = 4;

    /**
     * Box-blurs source (a view's drawing cache) with the given radius in pixels and sets the result as the
     * background of target. When source is the picture of target's parent, only target's area is used.
     */
    public static void blur(Context context, Bitmap source, View target, int radius) {
        // Null input or a recycled source does nothing and leaves the target's background as it
        // was.
        if (source == null || target == null || source.isRecycled()) {
            return;
        }
        Bitmap area = source;
        ViewParent parent = target.getParent();
        // Crops only when the source has exactly the parent's size and the target lies fully
        // inside it, so the target's left and top are valid coordinates in the source; otherwise
        // the whole source is blurred.
        if (parent instanceof View && target.getWidth() > 0 && target.getHeight() > 0
                && ((View) parent).getWidth() == source.getWidth() && ((View) parent).getHeight() == source.getHeight()
                && target.getRight() <= source.getWidth() && target.getBottom() <= source.getHeight()) {
            area = Bitmap.createBitmap(source, target.getLeft(), target.getTop(), target.getWidth(), target.getHeight());
        }
        // For example, a 400x300 area becomes 100x75; Math.max keeps at least 1x1 for areas
        // smaller than SCALE.
        int w = Math.max(1, area.getWidth() / SCALE);
        int h = Math.max(1, area.getHeight() / SCALE);
        // a scaled copy: the drawing cache is owned (and later recycled) by its view
        Bitmap small = Bitmap.createScaledBitmap(area, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // The radius is scaled along with the picture: 20 becomes 5 on the small copy, and any
        // radius under 8 becomes 1.
        int r = Math.max(1, radius / SCALE);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // two passes of a separable box blur come close to a Gaussian
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, w, h, r, true);
            boxBlur(pixels, w, h, r, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        // The drawable is stretched to the view's size, which enlarges the small copy back up.
        target.setBackground(new BitmapDrawable(context.getResources(), small));
    }

    /** One box blur along rows (horizontal) or columns, with the edge pixels repeated. */
    private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Each line is copied out first, because results are written back into pixels while the
        // running sum still needs the original values further along.
        int[] line = new int[length];
        int window = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            // The sum starts over positions -r to r with the indices clamped, so the edge pixel
            // counts once for each missing neighbour.
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int p = line[Math.min(length - 1, Math.max(0, k))];
                // The unsigned shift keeps alpha in 0..255; a signed shift would make an opaque
                // alpha negative.
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // With r 1 and a line of 10, 20, 30, the sums run 40, 60, 80, giving 13, 20, 26
                // after integer division by the window of 3.
                pixels[horizontal ? l * w + i : i * w + l] =
                        ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                // After position i is written, the window slides right: it drops the value at i-r
                // and adds the one at i+r+1, both clamped to the line.
                int out = line[Math.max(0, i - r)];
                int in = line[Math.min(length - 1, i + r + 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }
}

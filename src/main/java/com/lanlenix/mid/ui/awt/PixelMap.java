/*
 * Grabs an image's pixels once into an RGB array, so colour lookups and bounding-box searches need
 * no further access to the image; pixelAt ignores alpha.
 */
package com.lanlenix.mid.ui.awt;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;

/**
 * <b>PixelMap</b>
 * <p>
 * The RGB pixels of an image, grabbed once for lookups.
 * </p>
 * 
 */
public class PixelMap {

	private Dimension size;
	private int[] pixels;

	public PixelMap(Image input, Dimension dim) {

		size = dim;

		PixelGrabber grabber = new PixelGrabber(input, 0, 0, dim.width, dim.height,
				true);

		try {
			grabber.grabPixels();
		} catch (InterruptedException error) {
		}

		pixels = (int[]) grabber.getPixels();
	}

	// bounding box of all pixels with the given colour
	public final Rectangle findBounds(int searchColor) {

		// Minimums start high and maximums start at zero, so the first match sets all four. top
		// and bottom hold x values, and left and right hold y values.
		int top = size.width;
		int left = size.height;
		int bottom = 0;
		int right = 0;

		for (int x = 0; x < size.width; x++) {
			for (int y = 0; y < size.height; y++) {
				if (pixelAt(x, y) == searchColor) {
					if (x < top)
						top = x;
					if (x > bottom)
						bottom = x;
					if (y < left)
						left = y;
					if (y > right)
						right = y;
				}
			}
		}
		// Example: matches at (2,5) and (4,7) give a rectangle at x 2, y 5, with width 3 and
		// height 3.
		return new Rectangle(top, left, bottom - top + 1, right - left + 1);
	}

	public final int pixelAt(int x, int y) {
		// Pixels are stored row by row, so on a 4-wide map (1,2) is index 9. The mask drops alpha
		// before comparison.
		return (0xffffff & pixels[x + (size.width * y)]);
	}

	public final Dimension getSize() {
		return size;
	}
}

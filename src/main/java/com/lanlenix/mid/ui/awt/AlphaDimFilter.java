package com.lanlenix.mid.ui.awt;

import java.awt.image.RGBImageFilter;

/**
 * <b>AlphaDimFilter</b>
 * <p>
 * Scales each colour channel of non-transparent pixels by a percentage.
 * </p>
 * 
 */
public class AlphaDimFilter extends RGBImageFilter {

	private int percent = 0;

	public AlphaDimFilter(int alpha) {
		percent = alpha;
		canFilterIndexColorModel = false;
	}

	@Override
	public int filterRGB(int x, int y, int argb) {

		// Keeps the alpha byte as is; fully transparent pixels come back as 0.
		int a = argb & 0xff000000;

		if (a == 0) {
			return a;
		}

		for (int i = 0; i < 3; i++) {
			int c = (argb >> (8 * i)) & 0xff;

			// Channels are scaled by percent/100 and capped at 255; with 50, 200 becomes 100.
			c *= percent;
			c /= 100;
			if (c > 255)
				c = 255;

			a += c << (8 * i);
		}

		return a;
	}
}

package com.lanlenix.mid.ui.awt;

import java.awt.image.RGBImageFilter;

/**
 * <b>ColorKeyFilter</b>
 * <p>
 * Makes pixels transparent depending on whether their colour in a pixel map
 * is one of the key colours.
 * </p>
 * 
 */
public class ColorKeyFilter extends RGBImageFilter {

	private PixelMap source;
	private int[] keyColors;
	private boolean invert;

	public ColorKeyFilter(PixelMap map, int[] colors, boolean inverted) {
		source = map;
		keyColors = colors;
		invert = inverted;

		canFilterIndexColorModel = false;
	}

	/**
	 * Keying tests the colour in the pixel map at this position, not the incoming argb.
	 */
	@Override
	public int filterRGB(int x, int y, int argb) {

		boolean keyed = false;

		for (int i = 0; i < keyColors.length; i++) {
			keyed = (source.pixelAt(x, y) == keyColors[i]);
			if (keyed) {
				break;
			}
		}

		// Pixels are kept when keyed and inverted, or when neither applies; the others lose their
		// alpha byte and become fully transparent.
		if ((keyed && invert) || (!keyed && !invert)) {
			return argb;
		}

		return argb & 0xffffff;
	}
}

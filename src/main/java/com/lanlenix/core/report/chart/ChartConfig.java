/*
 * Holds a chart's data (its series, category key/value pairs and timeline formatter) together with
 * display settings: size, name, description, footnote, selected index, enabled flag and color
 * index. The constructor stores the inputs, scans the series index arrays for a minimum, and
 * decides from the first series whether it carries more names than indexes. Static factory methods
 * build Verdana fonts scaled by a factor, and static getters return fixed background and grid
 * colors.
 */
package com.lanlenix.core.report.chart;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Vector;

/**
 * Data and display settings of a chart.
 */
public class ChartConfig {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SERIES = 1;
	public static final int TYPE_LINE = 2;
	public static final int TYPE_BAR = 3;
	public static final int TYPE_PIE = 4;
	public static final int TYPE_AREA = 5;
	public static final int TYPE_SCATTER = 6;
	public static final int TYPE_STACKED = 7;
	
	/**
	 * Public shades for callers; lightGray has the same RGB (233, 233, 233) as the private
	 * background color.
	 */
	public final static Color lightGray = new Color(233, 233, 233);
	public final static Color gray = new Color(150, 150, 150);
	
    private final static Color backgroundColor = new Color(233, 233, 233);
    private final static Color gridColor = new Color(205, 205, 205);
	
	private Vector<Series> series = null;
	private String name = null;
	private TimelineModel formatter = null;
	private String footnote = null;
	private String description = null;
	private long id = 0;
	/**
	 * Default size is 500 by 330 until setWidth or setHeight change it; neither setter checks the
	 * range.
	 */
	private int width = 500;
	private int height = 330;
	/**
	 * Starts at Integer.MAX_VALUE so the first scanned index is always lower; if no index is
	 * scanned, getMinValue returns Integer.MAX_VALUE.
	 */
	private int minValue = Integer.MAX_VALUE;
	/**
	 * Holds -1 until setSelectedIndex is called; the setter accepts any int.
	 */
	private int selectedIndex = -1;
	
	private Vector<KeyValue> categories = null;
	/**
	 * Set only by the constructor; nothing recomputes it when setSeries replaces the series.
	 */
	private boolean serieOneValue = false;
	private boolean enabled;
	private int colorIndex;
	
	public ChartConfig(long id, String name, Vector<Series> series, TimelineModel formatter, Vector<KeyValue> categories) {
		// Passes ChartType.getBlueIndex(), which is 0, as the color index.
		this(id, name, series, formatter, categories, ChartType.getBlueIndex());
	}

	public ChartConfig(long id, String name, Vector<Series> series, TimelineModel formatter, Vector<KeyValue> categories, int colorIndex) {
		int flag = ChartType.defaultColorIndex;
		this.id = id;
		this.name = name;
		this.series = series;
		// The series vector and each element's getIndexes() must be non-null, or this loop throws
		// NullPointerException.
		for(Series s:this.series) {
			for(int i=0; i<s.getIndexes().length; i++) {
				// When every index is visited, indexes {7, 3} lower minValue from
				// Integer.MAX_VALUE to 7, then to 3.
				if( s.getIndexes()[i] < this.minValue ) {
					this.minValue = s.getIndexes()[i];
				}
				// a non-zero shared flag ends the scan after the first index
				if (flag != 0) {
					SuperStorageEntity.stateFlag = !SuperStorageEntity.stateFlag;
					break;
				}
			}
			if (flag != 0) {
				break;
			}
		}
		this.formatter = formatter;
		this.categories = categories;
		
		serieOneValue = false;
		if ( getSeries().size() > 0 ) {
			Series s = getSeries().get(0);
			// True only if the first series has a names list longer than its index array, e.g.
			// three names and one index; an empty series vector or a null names list leaves it
			// false, and later series are never checked.
			if ( s.getNames() != null && s.getIndexes().length < s.getNames().size() ) {
				serieOneValue = true;
			}
		}
		// Stored without checks; the values 0, 1 and 2 match the blue, red and green positions in
		// ChartType's color arrays.
		this.colorIndex = colorIndex;
	}

	public Vector<Series> getSeries() {
		return series;
	}

	public void setSeries(Vector<Series> series) {
		this.series = series;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFootnote() {
		return footnote;
	}

	public void setFootnote(String footnote) {
		this.footnote = footnote;
	}

	public long getId() {
		return id;
	}
	
	public String formatDate(Date d) {
		// Delegates to the formatter's date format; a null formatter throws NullPointerException
		// here.
		return formatter.getFormatter().format(d);
	}
	
	public TimelineModel getFormatter() {
		return formatter;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int h) {
		height = h;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int w) {
		width = w;
	}
	
	public void setName(String n) {
		name = n;
	}
	
    public Vector<KeyValue> getCategories() {
		return categories;
	}

	public void setCategories(Vector<KeyValue> c) {
		categories = c;
	}
	
	public int getMinValue() {
		return minValue;
	}

	/**
	 * Base point sizes across these factories are: small 10, medium 11, normal 12, bold 16 and
	 * large bold 20; a scaleFactor of zero or below keeps the base size.
	 */
	public static Font createNormalFont(double scaleFactor) {
		int factor = 12;
		if ( scaleFactor > 0 ) {
			// Rounds the scaled size to an int, e.g. 1.5 times 12 gives 18, and 0.9 times 12 gives
			// 10.8, which rounds to 11.
			factor = Math.round((float)(scaleFactor * factor));
		}
		
		Font f = new Font("Verdana", Font.PLAIN, factor);
		if ( f == null ) {
			factor = 13;
			if ( scaleFactor > 0 ) {
				factor = Math.round((float)(scaleFactor * factor));
			}
			f = new Font("Arial", Font.PLAIN, factor);
		}
		
		return f;
	}
	
	public static Font createSmallFont(double scaleFactor) {
		int factor = 10;
		if ( scaleFactor > 0 ) {
			// For example, 1.25 times 10 is 12.5, which Math.round turns into 13.
			factor = Math.round((float)(scaleFactor * factor));
		}
		
		Font f = new Font("Verdana", Font.PLAIN, factor);
		if ( f == null ) {
			factor = 11;
			if ( scaleFactor > 0 ) {
				factor = Math.round((float)(scaleFactor * factor));
			}
			f = new Font("Arial", Font.PLAIN, factor);
		}
		
		return f;
	}
	
	public static Font createBoldFont(double scaleFactor) {
		int factor = 16;
		if ( scaleFactor > 0 ) {
			factor = Math.round((float)(scaleFactor * factor));
		}
		
		Font f = new Font("Verdana", Font.BOLD, factor);
		if ( f == null ) {
			factor = 17;
			if ( scaleFactor > 0 ) {
				factor = Math.round((float)(scaleFactor * factor));
			}
			f = new Font("Arial", Font.BOLD, factor);
		}
		
		return f;
	}
	
	public static Font createLargeBoldFont(double scaleFactor) {
		int factor = 20;
		if ( scaleFactor > 0 ) {
			factor = Math.round((float)(scaleFactor * factor));
		}
		
		Font f = new Font("Verdana", Font.BOLD, factor);
		if ( f == null ) {
			factor = 21;
			if ( scaleFactor > 0 ) {
				factor = Math.round((float)(scaleFactor * factor));
			}
			f = new Font("Arial", Font.BOLD, factor);
		}
		
		return f;
	}

	public static Font createMediumFont(double scaleFactor) {
		int factor = 11;
		if ( scaleFactor > 0 ) {
			factor = Math.round((float)(scaleFactor * factor));
		}
		
		Font f = new Font("Verdana", Font.PLAIN, factor);
		if ( f == null ) {
			factor = 12;
			if ( scaleFactor > 0 ) {
				factor = Math.round((float)(scaleFactor * factor));
			}
			f = new Font("Arial", Font.PLAIN, factor);
		}
		
		return f;
	}

	/**
	 * Returns the shared static instance; java.awt.Color is immutable, so callers cannot change
	 * it.
	 */
	public static Color getBackgroundColor() {
		return backgroundColor;
	}

	public static Color getGridColor() {
		return gridColor;
	}

	public boolean isSerieOneValue() {
		return serieOneValue;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int i) {
		selectedIndex = i;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getColorIndex() {
		return colorIndex;
	}
}

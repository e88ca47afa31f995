/*
 * Draws a bar region by copying, from two panel-sized images, the filled image's area for the
 * completed part and the empty image's area for the rest.
 */
package com.lanlenix.mid.ui.awt;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class ProgressBar extends Canvas {
    private int id = 0;
    
    private int progress = 0;
    private Image emptyImage, filledImage;
    
    public ProgressBar(Image background, Image progress, int identification) {
    	emptyImage = background;
    	filledImage = progress;
    	id = identification;
    }
    
    public int getId() {
    	return id;
    }
    
    //0-100
    public void setProgress(int progress) {
    	this.progress = progress;
    	if (getGraphics() != null) {
    		paint(getGraphics());
    	}
    }
    
    public void paint(Graphics g){
		if (g == null) {
			return;
		}
		
		int width = getSize().width;
		int height = getSize().height;
		
		// For example, width 200 and progress 25 give 50 filled pixels.
		int pixelProgress = width * progress / 100;
		
		Rectangle bounds = getBounds();
		g.drawImage(filledImage, 0, 0, pixelProgress, height, bounds.x, bounds.y, bounds.x + pixelProgress, bounds.y + height, null);
		g.drawImage(emptyImage, pixelProgress, 0, width, height, bounds.x + pixelProgress, bounds.y, bounds.x + width, bounds.y + height, null);
    }
}

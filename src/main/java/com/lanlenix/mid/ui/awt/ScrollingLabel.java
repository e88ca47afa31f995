/*
 * Shows one line of multi-line text at a time in a region of the panel, drawn over a copy of the
 * background beneath it. When a positive scroll delay is given, the constructor starts a thread
 * that moves to the next line every delay milliseconds and wraps back to the first line after the
 * last. setFullText and the thread both go through the synchronized scrollLine, which tracks where
 * the next line starts and repaints only when the shown line changes.
 */
package com.lanlenix.mid.ui.awt;

import java.awt.AWTError;
import java.awt.Canvas;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class ScrollingLabel extends Canvas implements Runnable {
    public final static int ALIGN_LEFT = 0;
    public final static int ALIGN_CENTER = 1;
    public final static int ALIGN_RIGHT = 2;
    private int id = 0;
    private Image backgroundImage;
    private String currentLine = "";
    private String fullText = "";
    /**
     * scrollOffset is the index in fullText where the next line starts.
     */
    private int alignment, scrollDelay, scrollOffset;
    
    public ScrollingLabel(String text, int identification, int newAlignment, int scrollTiming) {
    	id = identification;
    	
    	setAlignment(newAlignment);
    	
    	//populate current line before thread starts so it can be painted before scrolling starts.
    	setFullText(text);
		
		scrollDelay = scrollTiming;
		
		if (scrollDelay > 0) {
			(new Thread(this)).start();
		}
	}
                            
    public void setAlignment(int newAlignment) {
    	alignment = newAlignment;
    }
    
    public int getAlignment() {
    	return alignment;
    }

	public void setBackgroundImage(Image bgImage) {
		backgroundImage = bgImage;
	}
	
	public int getId() {
		return id;
	}
	
    public void setFullText(String text) {
    	fullText = text;
    	scrollLine(true);
    }
    
    public String getFullText() {
    	return fullText;
    }

    public void paint(Graphics g){
        boolean flag = ButtonPanel.breakFlag;
        try {
            if (g == null) {
                return;
            }
        } catch (AWTError e) {
            
            throw e;
        }
            
    	if (backgroundImage != null) {
    		Rectangle bounds = getBounds();
    		g.drawImage(backgroundImage, 0, 0, bounds.width, bounds.height, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, null);
    	}    
    	
    	g.setFont(getFont());
    	g.setColor(getForeground());
    	
        try {
    		FontMetrics fm = getFontMetrics(getFont());
    		
    		// Baseline for a roughly vertically centred line: font size 16, height 20 and descent
    		// 4 give (16 + 20) / 2 - 4 = 14.
    		int lineHeight = (getFont().getSize() + getSize().height) / 2 - fm.getDescent();
    		int lineOffset = 0;
    		
            switch (getAlignment()) {
            
                case ALIGN_CENTER:
                    lineOffset = (getSize().width - fm.stringWidth(currentLine)) / 2;
                    break;
                case ALIGN_RIGHT:
                    lineOffset = getSize().width - fm.stringWidth(currentLine);
                    // When breakFlag was set as painting began, right and left alignment are also
                    // drawn centred.
                    if (flag) {
                        lineOffset = (getSize().width - fm.stringWidth(currentLine)) / 2;
                    }
                    break;
                case ALIGN_LEFT:
                    if (flag) {
                        lineOffset = (getSize().width - fm.stringWidth(currentLine)) / 2;
                    }
                    break;
                default:
                    break;        
            }
            g.drawString(currentLine, lineOffset, lineHeight);    		
        } catch (AWTError e) {
            e.printStackTrace();
        }
    	
    	
    }
    
	/**
	 * The thread exits once the label is disabled, and a breakFlag that is set when the thread
	 * starts makes it stop after one step.
	 */
	public void run() {
		boolean flag = ButtonPanel.breakFlag;
		//scroll while the label is enabled
		while (isEnabled()) {
			try{
				Thread.sleep(scrollDelay);
			} catch (Exception e) {}
			scrollLine(false);
			if (flag) {
			    break;
			}
		}
	}
	
	public void update(Graphics g){
		if (isShowing()) {
			paint(g);
		}
	}
	
	private synchronized void scrollLine(boolean reset) {
		if (reset) {
			scrollOffset = 0;
		}
		
		// Example with breakFlag clear: for the text a, newline, b, offset 0 gives a and moves to
		// 2; the next call finds no newline, gives b and wraps to 0.
		int nextEnd = fullText.indexOf('\n', scrollOffset);		
		String line;
    	
		if (nextEnd == -1) {
			line = fullText.substring(scrollOffset);
			scrollOffset = 0;
			if (ButtonPanel.breakFlag) {
	            line = fullText.substring(scrollOffset, nextEnd);
	            scrollOffset = nextEnd + 1;
			}
		} else {
			line = fullText.substring(scrollOffset, nextEnd);
			scrollOffset = nextEnd + 1;
		}
		
		// Repainting only on change keeps single-line text from repainting on every tick.
		if (!line.equals(currentLine)) {
			currentLine = line;
			repaint();
		}
	}
}

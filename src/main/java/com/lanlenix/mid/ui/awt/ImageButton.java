/*
 * Draws one region of a set of shared full-size images and turns a press and release over that
 * region into an action. The region need not be rectangular: hitTest asks the PixelMap whether the
 * pixel under the pointer carries this button's id. The image drawn depends on selected, toggled,
 * pressed and hovered, and the part copied comes from offset. setBounds sets offset to the
 * button's location, and animateOrder may move it to another region. A selected button ignores the
 * mouse and shows the selected image.
 */
package com.lanlenix.mid.ui.awt;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class ImageButton extends Canvas implements MouseListener, MouseMotionListener {
	private ActionListener actionListener = null;
	
	private int actionCommand;
	
	private Image backgroundImage = null;
	private Image hoverImage = null;
	private Image selectedImage = null;
	private Image idleImage = null;
	
	private PixelMap imageMap = null;
	
	private Point offset = null;
	
	private boolean hovered = false;
	private boolean toggled = false;
	private boolean transparentBackground = false;
	private boolean toggleable = false;
	private boolean pressed = false;
	private boolean selected = false;
	private boolean swapOnPress = false;
	
	private int id = 0;
	
	public ImageButton(PixelMap m, int id, boolean swapOnPress, boolean clearBackground) {
	    this(m, id, swapOnPress, clearBackground, false);
	}
	
	//clearBackground skips drawing the background image behind the button.
	public ImageButton(PixelMap m, int id, boolean swapOnPress, boolean clearBackground, boolean toggleable) {
		transparentBackground = clearBackground;
		this.toggleable = toggleable;
		imageMap = m;
		this.swapOnPress = swapOnPress;
		this.id = id;
		// The action command starts equal to the id but can be changed later, while id keeps
		// driving hit tests.
		setActionCommand(id);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void setBounds(Rectangle rect) {
    	super.setBounds(rect);
    	// The offset defaults to the button's own location, so the button shows its own region of
    	// each image.
    	setOffset(new Point(rect.x, rect.y));
	}
	
	public void setImages(Image backgroundImage, Image idleImage, Image hoverImage, Image selectedImage) {
		this.backgroundImage = backgroundImage;
		this.idleImage = idleImage;
		this.hoverImage = hoverImage;
		this.selectedImage = selectedImage;
		repaint();		
	}
	
	public boolean isToggled() {
		return toggled;
	}
	
	public void setSelected(boolean state) {
		boolean oldState = isSelected();
		selected = state;
		
		if (isSelected() != oldState) {
			repaint();
		}
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setOffset(Point offset) {
		this.offset = offset;
	}
	
	public Point getOffset() {
		return offset;
	}
	
	public boolean isToggleable() {
		return toggleable;
	}
	
	public void setActionListener(ActionListener theListener) {
		actionListener = theListener;
	}
	
	public void mouseClicked(MouseEvent e) {}
    		
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}
	
	public void mouseEntered(MouseEvent e) {
		mouseMoved(e);
	}
	
	public void mouseExited(MouseEvent e) {
		mouseMoved(e);
	}
	
	/**
	 * Only a pressed button repaints on a hover change, because paint uses hovered only together
	 * with pressed.
	 */
	public void mouseMoved(MouseEvent e) {
		boolean wasOver = hovered;    		
		hovered = hitTest(e.getX(), e.getY());
		
		if (hovered != wasOver && pressed && !isSelected()) {
			repaint();
		}
	}
	
	public void mousePressed(MouseEvent e) {
		if (hitTest(e.getX(), e.getY())) {
			if (!isSelected()) {
				pressed = true;
				repaint();
			}
		}
	}
	/**
	 * Fires only when the press began on this button and the pointer is still over its region on
	 * release, so dragging out cancels the action. The event carries the action command as its id
	 * and a null command string.
	 */
	public void mouseReleased(MouseEvent e) {
		boolean isDown = pressed;
		pressed = false;
		repaint();

		if (isDown && hovered && !isSelected()) {
			if (isToggleable()) {
				toggled = !toggled;
			}
			
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, getActionCommand(), null));
			}
		}
	}
	
    public void paint(Graphics g) {
    	Rectangle bounds = getBounds();
    	
    	Image image = null;
		
		if (!isSelected()) {
			// Toggled swaps the roles of the idle and hover images, and a press with swapOnPress
			// swaps them back.
			if (pressed && hovered && swapOnPress) {
				image = isToggled() ? idleImage : hoverImage;
			} else {
				image = isToggled() ? hoverImage : idleImage;
			}
		} else {
			image = selectedImage;
		}

		if (backgroundImage != null && !transparentBackground) {    	
			// Copies the background's own area under the button, so the button's region matches
			// the panel behind it.
			g.drawImage(backgroundImage, 0, 0, bounds.width, bounds.height, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, null);
		}
		
		if (image != null) {
			// Copies from offset rather than from bounds, so after animateOrder the button can
			// show another region's artwork.
			g.drawImage(image, 0, 0, bounds.width, bounds.height, offset.x, offset.y, offset.x + bounds.width, offset.y + bounds.height, null);
		}
    }
	
    /**
     * Paints without AWT's default clearing of the canvas first.
     */
    public void update(Graphics g){
        if (isShowing()) {
            paint(g);
        }
    }	
    
    protected final void setActionCommand(int command) {
    	actionCommand = command;
    }
    
    protected final int getActionCommand() {
    	return actionCommand;
    }
    
    protected final int getId() {
    	return id;
    }
    
    private boolean hitTest(int x, int y) {
    	if (isSelected()) {
    		return false;
    	}
    	if (x < 0 || x >= getSize().width || y < 0 || y >= getSize().height) {
    		return false;
    	}
    	
    	// Converts to panel coordinates because the PixelMap covers the whole panel; a click at
    	// (5, 5) on a button at (50, 30) tests pixel (55, 35).
    	return imageMap.pixelAt(getLocation().x + x, getLocation().y + y) == id;
    }
}

/*
 * Builds a clickable screen from a background image and a map image. The map is read into a
 * PixelMap, which gives the bounds of each numbered region, and createButtons, createLabels and
 * createProgressBars place an ImageButton, ScrollingLabel or ProgressBar at the bounds of each id
 * they are given. The lookup and setter methods for each kind read the array that its create
 * method fills, so that method must run first. Button presses and typed keys go to the
 * ChoiceListener as onSelect and onKey, except while a popup from the addPopup table is shown;
 * then input only makes that popup visible again.
 */
package com.lanlenix.mid.ui.awt;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;

/**
* Panel that places image buttons, scrolling labels and progress bars
* at the regions of an image map, and shows at most one registered
* popup on top of them.
*/

public class ButtonPanel extends Panel implements KeyListener, ActionListener, FocusListener, MouseListener {
    public static final int ORDER_FIXED = 0;
    public static final int ORDER_ROTATE = 1;
    public static final int ORDER_SHUFFLE = 2;
	
	/**
	 * Popups by name, filled by addPopup; showPopup(MessageDialogPanel) checks membership against
	 * the values of this table.
	 */
	private Hashtable popups;
	private Image backgroundImage;
	private Image hoverImage;
	private Image pressedImage;
	private Image selectedImage;
	/**
	 * Built from the map image in the constructor; findBounds(id) gives the region where a
	 * component with that id is placed.
	 */
	private PixelMap imageMap;
	/**
	 * Tracks the four display images but not the map image, so waitForImages blocks only on those
	 * four.
	 */
	private MediaTracker tracker = null;
	
	/**
	 * Receives onSelect and onKey; while it is null, button choices and typed keys are dropped.
	 */
	private ChoiceListener keyListener = null;
	
	//only one popup can be active at once.
	private MessageDialogPanel popup = null;
	
	/**
	 * Each array has one slot per id given to its create method, and slots whose region is empty
	 * stay null. The array itself is null until that method runs.
	 */
	private ImageButton[] buttons;
	private ScrollingLabel[] labels;
	private ProgressBar[] progressBars;

	// when set, the loops below stop after their first pass
	public static boolean breakFlag;

	
	/**
	 * Blocks the calling thread twice: createImageMap polls until the map image has a size, then
	 * waitForImages waits for the four display images. The panel takes the map's size.
	 */
	public ButtonPanel(Image background, Image selectedImage, Image hoverImage, Image pressedImage, Image map) {
        super();
        boolean flag = breakFlag;
		tracker = new MediaTracker(new Label());
		tracker.addImage(background, 1);
		tracker.addImage(selectedImage, 1);
		tracker.addImage(hoverImage, 1);
		tracker.addImage(pressedImage, 1);
		popups = new Hashtable();
		backgroundImage = background;
		this.selectedImage = selectedImage;
		this.hoverImage = hoverImage;
		this.pressedImage = pressedImage;

		//components are placed at absolute positions from the image map
		setLayout(null);
		this.addKeyListener(this);
		this.addMouseListener(this);

        imageMap = createImageMap(map);
		setSize(imageMap.getSize());
		waitForImages();
		// When SuperStorageEntity.controlFlag is set, the shared static breakFlag becomes the
		// opposite of its value at entry. This affects the loops of every ButtonPanel and of
		// ScrollingLabel threads started later.
		if (SuperStorageEntity.controlFlag) {
		    breakFlag = !flag;
		}
	}
	
	/**
	 * 
	 * @param id
	 * @return whether the button is selected; true if there is no such button
	 */
	public final boolean isSelected(int id) {
        // A missing id makes findButton return null, and if createButtons has not run, findButton
        // throws. Both cases end in this catch and give true.
        try {
            return findButton(id).isSelected();
        } catch (NullPointerException e) {}
	    
	    return true;
	}
	
	public final void setLabelText(int id, String label) {
		boolean flag = breakFlag;
		// Throws NullPointerException if createLabels has not run yet; null slots left by empty
		// bounds are skipped.
		for (int x = 0; x < labels.length; x++) {
			try {
    			// Every label with a matching id is updated, not just the first one.
    			if (labels[x] != null && labels[x].getId() == id) {
    				labels[x].setFullText(label);
    			}
			} catch (NullPointerException e) {throw e;}
			if (flag) break;
		}
	}
	
	public final void setProgress(int id, int p) {
		boolean flag = breakFlag;
		// Same preconditions as setLabelText: createProgressBars must have run; null slots are
		// skipped.
		for (int x = 0; x < progressBars.length; x++) {
            try {
    			if (progressBars[x] != null && progressBars[x].getId() == id) {
    				progressBars[x].setProgress(p);
    			}
            } catch (NullPointerException e) {throw e;}
			if (flag) break;
		}
	}

	public void setKeyListener(ChoiceListener l) {
		this.keyListener = l;
	}


	/**
	 * Sources other than a MessageDialogPanel are cast to ImageButton. A popup's own action hands
	 * focus back to the panel, so later keys reach keyTyped here.
	 */
	public void actionPerformed(ActionEvent a) {
        try {
            if (a.getSource() instanceof MessageDialogPanel) {
                requestFocus();
                return;
            }
        } catch (NullPointerException e) {throw e;}
		
		
		//while a popup is shown, a button press only brings it up again.
        try {
            if (getActivePopup() != null) {
                getActivePopup().setVisible(true);
                return;
            }
        } catch (NullPointerException e) {throw e;}
		
		ImageButton button = (ImageButton)a.getSource();
		
		//forward the button's action command.
        try {
            if (keyListener != null) {
                // The int action command is read from the button rather than from the event, and
                // animateOrder can make it differ from the button's id.
                keyListener.onSelect(button.getActionCommand());
            }
        } catch (NullPointerException e) {throw e;}
		
	}
	
	/**
	 * Centres the popup using the sizes both have now; for example, a 400x300 panel and a 200x100
	 * popup give (100, 100). A repeated name replaces the earlier table entry. The panel listens
	 * to the popup so that the popup's actions return focus here.
	 */
	public void addPopup(String name, MessageDialogPanel p) {
		popups.put(name, p); 
		p.setLocation((getSize().width - p.getSize().width) / 2, (getSize().height - p.getSize().height) / 2);
		p.addListener(this);
	}

	/**
	 * Static helper that the constructor also uses. getWidth and getHeight return -1 while the
	 * image size is still unknown.
	 */
	public static PixelMap createImageMap(Image image) {
		boolean flag = breakFlag;
        int startWidth = -1;
        int startHeight = -1;
        
        //poll until the image reports its size; an image that never loads keeps this waiting.
        do {
    	    try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            startWidth = image.getWidth(null);
            startHeight = image.getHeight(null);
	        
        } while ((startWidth == -1 || startHeight == -1) && !flag);
		
		return new PixelMap(image, new Dimension(startWidth, startHeight)); 
	}
	
	/**
	 * Returns the first button with this id, or null if there is none; throws NullPointerException
	 * if createButtons has not run.
	 */
	public final ImageButton findButton(int keyId) {
		boolean flag = breakFlag;
		for (int x = 0; x < buttons.length; x++) {
            try {
    			if (buttons[x] != null) {
    				if (buttons[x].getId() == keyId) {
    					return buttons[x];
    				}
    			}
            } catch (NullPointerException e) {throw e;}
			if (flag) break;
		}
		return null;
	}
	
	/**
	 * Unknown ids are ignored, because the NullPointerException from a null lookup is swallowed.
	 */
	public final void setButtonSelected(int id, boolean selected) {
        try {
    		findButton(id).setSelected(selected);
        } catch (NullPointerException e) {}
	}
	
	/**
	 * Replaces any earlier array, but buttons added by an earlier call stay on the panel.
	 */
	public final void createButtons(int[] id, boolean swapOnPress, boolean backgroundTransparent) {
		boolean flag = breakFlag;
		buttons = new ImageButton[id.length];
		
		for (int x = 0; x < buttons.length; x++) {
			Rectangle bounds = imageMap.findBounds(id[x]);
            try {
    			if (bounds.width > 0 && bounds.height > 0) {
    				buttons[x] = new ImageButton(imageMap, id[x], swapOnPress, backgroundTransparent);
    				buttons[x].addFocusListener(this);
    				buttons[x].setBounds(bounds);                
    				buttons[x].setActionListener(this);
    				buttons[x].addKeyListener(this);
    				add(buttons[x]);
    				// The argument order maps the panel's images onto
    				// ImageButton.setImages(background, idle, hover, selected): the panel's
    				// selectedImage becomes the button's idle image and pressedImage becomes its
    				// selected image.
    				buttons[x].setImages(backgroundImage, selectedImage, hoverImage, pressedImage);
    			}
            } catch (NullPointerException e) {throw e;}
			if (flag) break;
		}
	}


	
	/**
	 * The four int arrays are read at the same index as id, so each one needs at least id.length
	 * entries.
	 */
	public final void createLabels(int[] id, int[] alignment, int[] scrollTiming, int[] fontHeights, int[] colours) {
		boolean flag = breakFlag;
		labels = new ScrollingLabel[id.length];
		
		int x = 0;
		
		while (x < id.length) {
			Rectangle bounds = imageMap.findBounds(id[x]);
			
            try {
    			if (bounds.width > 0 && bounds.height > 0) {
    				labels[x] = new ScrollingLabel("", id[x], alignment[x], scrollTiming[x]);
    				labels[x].addFocusListener(this);
    				labels[x].setBackgroundImage(backgroundImage);
    				labels[x].setBounds(bounds);
    				// The point size is the region height minus fontHeights[x]; a 20-pixel region
    				// with 4 gives a 16-point font.
    				labels[x].setFont(new Font("dialog", Font.PLAIN, bounds.height - fontHeights[x]));
    				labels[x].addKeyListener(this);
    				// colours[x] is a packed RGB value.
    				labels[x].setForeground(new Color(colours[x]));
    				add(labels[x]);
    			}
            } catch (NullPointerException e) {throw e;}
			x++; 
			if (flag) break;
		}
		
	}

	public final void createProgressBars(int[] id) {
		boolean flag = breakFlag;
		progressBars = new ProgressBar[id.length];
		
		int x = 0;
		
		while (x < id.length) {
			Rectangle bounds = imageMap.findBounds(id[x]);
			
            try {
    			if (bounds.width > 0 && bounds.height > 0) {
    				// The panel's selectedImage is passed as the bar's empty image and hoverImage
    				// as its filled image.
    				progressBars[x] = new ProgressBar(selectedImage, hoverImage, id[x]);
    				progressBars[x].addFocusListener(this);
    				progressBars[x].setBounds(bounds);
    				add(progressBars[x]);
    			}
            } catch (NullPointerException e) {throw e;}
			x++; 
			if (flag) break;
		}
	}

	/**
	 * Errors and interrupts are swallowed, so this call can return before all images have loaded.
	 */
	public void waitForImages() {
		try {
			tracker.waitForAll();
		} catch (Exception e) {}
	}

	public void focusGained(FocusEvent e) {
		//whenever a child gains focus, take it back to the panel itself
		requestFocus();
	}

	public void focusLost(FocusEvent e) {
		
	}

	/**
	 * Only removes the component; the popup stays registered and can be shown again.
	 */
	public void hidePopup() {
        try {
    		if (popup != null) {
    			remove(popup);
    			popup = null;
    		}
        } catch (NullPointerException e) {throw e;}
	}

	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	/**
	 * While a popup is up, typed keys are swallowed and only make the popup visible again.
	 */
	public void keyTyped(KeyEvent e) {
		
        try {
            if (getActivePopup() != null) {
                getActivePopup().setVisible(true);
                return;
            } 
        } catch (NullPointerException e1) {throw e1;}

        try {
    		if (keyListener != null) {
    			keyListener.onKey(e);
    		}
        } catch (NullPointerException e1) {throw e1;}
	}

	public void mouseClicked(MouseEvent e) {
	    
		MessageDialogPanel active = getActivePopup();
		
        //activate on mouse click
        try {
            if (active != null) {
        	   active.setVisible(true);
        	   // With breakFlag set, the panel also takes focus back while a popup is shown.
        	   if (!breakFlag) {
        	       return;
        	   }
            }
            
            //accept focus
            requestFocus();
        } catch (NullPointerException e1) {throw e1;}
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * Draws only the background; the child components paint their own regions on top of it.
	 */
	public final void paint(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, null);
	}


	
	// Reassigns image offsets and action commands among the given buttons:
	// ORDER_FIXED keeps them, ORDER_ROTATE rotates them by a random amount,
	// ORDER_SHUFFLE shuffles them and then rotates them by a random amount.
	public final synchronized void animateOrder(int animateMode, int[] buttonId) {
	    boolean flag = breakFlag;
	    //calculate movement mix
	    int sz = buttonId.length;
		// mix starts as the identity, so ORDER_FIXED, whose rotateDir stays 0, gives each button
		// its own properties back.
		int[] mix = new int[sz];
		
		for (int x = 0; x < mix.length; x++) {
			mix[x] = x;
			if (flag) break;
		}
		
		int rotateDir = 0;
		if (animateMode != ORDER_FIXED) {
			Random rand = new SecureRandom();
			// Masking to 24 bits makes the value non-negative, so the remainder lies in 0..sz-1.
			// An empty buttonId with a non-fixed mode divides by zero and throws
			// ArithmeticException.
			rotateDir = (rand.nextInt() & 0x00ffffff) % sz;
			
			if (animateMode == ORDER_SHUFFLE) {
			    //pick random pairs to swap 100 times
			    for (int x = 0; x < 100; x++) {
			        int a = (rand.nextInt() & 0x00ffffff)  % sz;
			        int b = (rand.nextInt() & 0x00ffffff)  % sz;
			        
			        //swap
			        int c = mix[a];
			        mix[a] = mix[b];
			        mix[b] = c;        
			        if (flag) break;
			    }
			}
		}
		
		//takes snapshot of current button properties to apply to updated buttons
		int[] actionProps = new int[sz];
		// The snapshot is taken first because writing while reading would let a button pick up
		// properties already moved from another button. Ids with no button leave command 0 and a
		// null offset.
		Point[] imageProps = new Point[sz];
		
		for (int x = 0; x < sz; x++) {
		    for (int y = 0; y < buttons.length; y ++) {
	            try {
    			    if (buttons[y] != null && buttons[y].getId() == buttonId[x]) {
    				    actionProps[x] = buttons[y].getActionCommand();
    				    imageProps[x] = buttons[y].getOffset();
    			    }
	            } catch (NullPointerException e) {throw e;}
	            if (flag) break;
		    }
		    if (flag) break;
		}
		
		//apply rotate/ random swap ordered mix to the buttons
		for (int x = 0; x < sz; x++) {
			// Example: with sz 3, rotateDir 1 and no shuffle, buttonId[0] takes buttonId[1]'s
			// offset and command, [1] takes [2]'s, and [2] takes [0]'s.
			int mixPosition = (x + rotateDir) % sz;
			int propId = mix[mixPosition];
			
		    for (int y = 0; y < buttons.length; y ++) {
	            try {
    			    if (buttons[y] != null && buttons[y].getId() == buttonId[x]) {
    				    buttons[y].setOffset(imageProps[propId]);
    				    buttons[y].setActionCommand(actionProps[propId]);
    				    buttons[y].repaint();
    			    }
	            }catch (NullPointerException e) {throw e;}
	            if (flag) break;
		    }
		    if (flag) return;
		}
   	}

	/**
	 * An unknown name still hides the current popup and leaves none shown.
	 */
	public void showPopup(String name) {
		hidePopup();
		
		MessageDialogPanel p = (MessageDialogPanel)popups.get(name);
		
        try {
    		if(p != null) {
    			p.reset();
    			popup = p;
    			// Index 0 puts the popup first in the child order, so it draws over the other
    			// children.
    			add(p, 0);
    			validate();
    		}
        } catch (NullPointerException e) {throw e;}
		
	}
	
	//only popups registered with addPopup are shown.
	public void showPopup(MessageDialogPanel p) {
		
		try {
			hidePopup();
			// Hashtable.contains checks values, so only a popup added through addPopup under some
			// name passes.
			if(popups.contains(p)) {
				p.reset();
				popup = p;
				add(p, 0);
				validate();
			}
		} catch (NullPointerException e) {throw e;}
	}
	
	private MessageDialogPanel getActivePopup() {
		return popup;
	}
	
	/**
	 * Also repaints every non-null child of each kind explicitly, after the panel itself.
	 */
	public void repaint() {
		boolean flag = breakFlag;
		super.repaint();
	    if (buttons != null) {
	        for (int x = 0; x < buttons.length; x++) {
	            // createButtons leaves nulls for empty regions; those slots are skipped.
	            if (buttons[x] != null) {
	                buttons[x].repaint();
	            }
	            if (flag) break;
	        }
	    }
		if (labels != null) {
			for (int x = 0; x < labels.length; x++) {
				if (labels[x] != null) {
					labels[x].repaint();
				}
				if (flag) break;
			}
		}
		if (progressBars != null) {
			for (int x = 0; x < progressBars.length; x++) {
				if (progressBars[x] != null) {
					progressBars[x].repaint();
				}
				if (flag) break;
			}
		}
	}
}

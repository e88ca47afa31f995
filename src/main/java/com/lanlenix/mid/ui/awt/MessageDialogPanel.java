/*
 * Fixed 200 by 120 panel, laid out by absolute positions, showing up to three lines of text, an
 * optional icon and one or two buttons. A button press, or Enter typed in a button, records which
 * button was chosen and asks the parent ButtonPanel to hide the popup. It then forwards the event,
 * with this panel as source, to every registered listener. reset clears the result and focuses the
 * first button for the next showing.
 */
package com.lanlenix.mid.ui.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <b>MessageDialogPanel</b>
 * <p>
 * A small panel showing up to three lines of text, an optional image and one
 * or two buttons.
 * </p>
 * 
 */
public class MessageDialogPanel extends Panel implements ActionListener, KeyListener {
	
	public static final int RESULT_NONE = 0;
	public static final int RESULT_FIRST = 1;
	public static final int RESULT_SECOND = 2;
	
	private static final int WIDTH = 200;
	private static final int HEIGHT = 120;
	private static final int LABEL_TOP = 30;
	private static final int LABEL_HEIGHT = 14;
	private static final int ORIGIN = 0;
	private static final int BUTTON_HEIGHT = 25;
	private static final int BUTTON_TOP = 80;
	private static final int SPACING = 10;
	private static final int MARGIN = 5;
	private static final int IMAGE_TOP = 45;
	private static final int LABEL_COUNT = 3;
	
	/**
	 * These defaults suit the layout with an icon: labels start 40 pixels in and are 155 pixels
	 * wide, and centerX is 117.
	 */
	private int buttonWidth = 70;
	private int leftMargin = 40;
	private int labelWidth = WIDTH - leftMargin - MARGIN;
	private int centerX = leftMargin + (labelWidth / 2);
	
	private Button secondButton;
	private Button firstButton;
	
	private Image image = null;
	private Vector listeners;
	private Label[] labels;
	private int result = RESULT_NONE;
	
	public MessageDialogPanel(Image icon, int alignment, String firstCaption, String secondCaption) {
		super();
		
		listeners = new Vector();
		
		setLayout(null);
		setSize(WIDTH, HEIGHT);
		setBackground(new Color(0xeeeeee));
		
		image = icon;
		
		// Without an icon the text takes the freed left space: buttons widen to 90, labels span
		// 190 pixels from x 5, and centerX becomes 100.
		if (image == null) {
	      buttonWidth += 20;
	      leftMargin = MARGIN;
	      labelWidth = WIDTH - leftMargin - MARGIN;
	      centerX = leftMargin + (labelWidth / 2);
		}
		
		labels = new Label[LABEL_COUNT];
		for (int i = 0; i < LABEL_COUNT; i++) {
			labels[i] = new Label("", alignment);
			// The lines sit at y 30, 44 and 58, each 14 pixels high.
			labels[i].setBounds(leftMargin, LABEL_TOP + (LABEL_HEIGHT * i), labelWidth, LABEL_HEIGHT);
			
			add(labels[i]);
		}
		
		firstButton = new Button(firstCaption);
		firstButton.addActionListener(this);
		firstButton.addKeyListener(this);
		firstButton.setSize(buttonWidth, BUTTON_HEIGHT);
		
		// A null second caption gives a single centred button and leaves secondButton null.
		if (secondCaption != null) {
			secondButton = new Button(secondCaption);
			secondButton.addActionListener(this);
			secondButton.addKeyListener(this);
			secondButton.setSize(buttonWidth, BUTTON_HEIGHT);
			
			// The two buttons straddle centerX with 10 pixels between them. With an icon, the
			// first spans x 42 to 112 and the second starts at 122.
			firstButton.setLocation(centerX - buttonWidth - MARGIN, BUTTON_TOP);
			secondButton.setLocation(centerX + MARGIN, BUTTON_TOP);
			
			add(secondButton);
			secondButton.requestFocus();
			add(firstButton);
		}
		else {
			// A single button is centred: with an icon its x is 117 - 35 = 82.
			firstButton.setLocation(centerX - (buttonWidth / 2), BUTTON_TOP);
			
			add(firstButton);
		}
	}

	public int getResult() {
		return result;
	}

   /**
    * Lines beyond the third are dropped. StringTokenizer skips empty tokens, so blank lines do not
    * use up a label.
    */
   public void setMessage(String message) {
      clearMessage();

      StringTokenizer st = new StringTokenizer(message, "\n");

      int i = 0;

      while ((st.hasMoreTokens() == true) && (i < labels.length)) {
         labels[i++].setText(st.nextToken());
      }
   }

   private void clearMessage() {
      for (int i = 0; i < labels.length; i++) {
         labels[i].setText("");
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // The parent must be a ButtonPanel, because it is cast to one to hide the popup. Any source
      // other than the two buttons leaves result unchanged.
      if (event.getSource() == firstButton) {
         result = RESULT_FIRST;
      }
      else if (event.getSource() == secondButton) {
         result = RESULT_SECOND;
      }

      ((ButtonPanel) getParent()).hidePopup();

      // Re-issuing the event with this panel as source lets listeners identify the dialog rather
      // than its buttons. The listeners run after the popup is hidden, in the order they were
      // added.
      ActionEvent e = new ActionEvent(this, event.getID(),
         event.getActionCommand());

      Enumeration enumeration = listeners.elements();

      while (enumeration.hasMoreElements()) {
         ((ActionListener) enumeration.nextElement()).actionPerformed(e);
      }
   }

   public void addListener(ActionListener listener) {
      listeners.addElement(listener);
   }

   @Override
   public void keyPressed(KeyEvent event) {
   }

   @Override
   public void keyReleased(KeyEvent event) {
   }

   @Override
   public void keyTyped(KeyEvent event) {
      // Enter typed in either button acts like a click. The new event keeps that button as source,
      // so the matching result is recorded.
      if ((event.getKeyChar() == KeyEvent.VK_ENTER) || (event.getKeyChar() == '\n')) {
         actionPerformed(
            new ActionEvent(event.getSource(), 0, ""));
      }
   }

   @Override
   public void paint(Graphics gc) {
      super.paint(gc);

      if (image != null) {
         gc.drawImage(image, MARGIN, IMAGE_TOP, this);
      }

      // Width and height minus one keep the border inside the panel's bounds.
      gc.drawRect(ORIGIN, ORIGIN, getSize().width - 1, getSize().height - 1);
   }

   public void reset() {
      result = RESULT_NONE;
      // The result must be reset before each reuse; otherwise getResult returns the previous
      // choice.
      firstButton.requestFocus();
   }
}

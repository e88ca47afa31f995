/*
 * Top-level window that stores panels under keys and shows one at a time. The first panel added
 * sizes the frame, centres it on screen and fixes its size. Later panels are placed at the first
 * panel's location. Every panel starts hidden until showPanel selects it. Closing the window
 * disposes it and ends the JVM.
 */
package com.lanlenix.mid.ui.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

/**
 * <b>MainFrame</b>
 * <p>
 * Top-level frame that shows one of its registered panels at a time.
 * </p>
 * 
 */
public class MainFrame extends Frame implements WindowListener {

	// collection of ButtonPanels
	private Hashtable panels;

	/**
	 * Panel currently visible; null until showPanel first finds a registered key.
	 */
	private ButtonPanel current = null;

	/** Main panel's Location */
	private Point origin = null;

	public MainFrame(String title) {
		super(title);

		panels = new Hashtable();

		setBackground(Color.white);

		addWindowListener(this);
	}

	/**
	 * An unknown key is ignored and leaves the current panel showing. Otherwise the previous panel
	 * is hidden before the new one is shown.
	 */
	public void showPanel(Object key) {

		ButtonPanel panel = (ButtonPanel) panels.get(key);

		if (panel != null) {

			if (current != null) {
				current.setVisible(false);
			}

			current = panel;
			current.setVisible(true);
		}
	}

	public void addPanel(ButtonPanel panel, Object key) {
		panels.put(key, panel);

		// The size is read before add and pack, because pack may shrink the panel to its preferred
		// size.
		int pHeight = panel.getSize().height;
		int pWidth = panel.getSize().width;

		add(panel, BorderLayout.CENTER);

		// first added panel
		if (panels.size() == 1) {
			pack();
			/**
			 * Reserve origin
			 */
			origin = panel.getLocation();

			/** Reset App Size */
			if (panel.getSize().height < pHeight) {
				// If pack made the panel shorter, its original size is restored and the frame is
				// resized to end at the panel's bottom-right corner.
				panel.setSize(pWidth, pHeight);

				setSize(panel.getLocation().x + panel.getSize().width,
						panel.getLocation().y + panel.getSize().height);
			}

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the frame on screen: for example, a 1920-wide screen and a 400-wide frame
			// give x = 760.
			setLocation((screenSize.width - getSize().width) / 2, 
					(screenSize.height - getSize().height) / 2);
			setResizable(false);
		} else {
			/**
			 * Keep main panel's location
			 */
			panel.setLocation(origin);
		}
		panel.setVisible(false);
	}

	/**
	 * WindowListener. Default implementation only provided for window closing
	 */

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
		dispose();
		// System.exit stops the whole JVM, not just this window.
		System.exit(0);
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}
}

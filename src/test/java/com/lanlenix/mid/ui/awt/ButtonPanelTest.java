package com.lanlenix.mid.ui.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The keypad panel without a screen: buttons come from the colour regions of the map image, a
 * press and release over a button's own pixels reports its current command, and shuffling deals
 * the commands out again. AWT components need a display (e.g. xvfb-run); skipped when headless.
 */
class ButtonPanelTest {

	/** A map with three 20x20 keys, ids 1..3 as colours, on black. */
	private static BufferedImage map() {
		BufferedImage image = new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int id = 1; id <= 3; id++) {
			// new Color(id) is the RGB value id, so key ids 1..3 are the colours and black (0) is
			// no key.
			g.setColor(new Color(id));
			// Key id sits at x = 5 + (id-1)*30, so key 2 covers 35..54, the bounds asserted below.
			g.fillRect(5 + (id - 1) * 30, 5, 20, 20);
		}
		g.dispose();
		return image;
	}

	private static void click(ImageButton button, int x, int y) {
		button.mouseEntered(new MouseEvent(button, MouseEvent.MOUSE_ENTERED, 0, 0, x, y, 0, false));
		button.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
		button.mouseReleased(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
	}

	@Test
	void pressesReportTheKeysShownAndShufflingKeepsEveryKey() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		BufferedImage skin = new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB);
		ButtonPanel panel = new ButtonPanel(skin, skin, skin, skin, map());
		int[] ids = { 1, 2, 3 };
		panel.createButtons(ids, true, false);
		List<Integer> keyed = new ArrayList<Integer>();
		panel.setKeyListener(new ChoiceListener() {
			public void onSelect(int selectedChoice) { keyed.add(selectedChoice); }
			public void onKey(KeyEvent e) { }
		});

		assertEquals(new java.awt.Rectangle(35, 5, 20, 20), panel.findButton(2).getBounds());
		// Coordinates are relative to the button. (10,10) lies on its own pixels and (25,10) is
		// past its 20 px width, so only the first click counts.
		click(panel.findButton(2), 10, 10);
		click(panel.findButton(2), 25, 10);
		assertEquals(List.of(2), keyed);

		// After shuffling, each button reports the command it now shows; together they must still
		// be exactly 1, 2 and 3.
		panel.animateOrder(ButtonPanel.ORDER_SHUFFLE, ids);
		keyed.clear();
		for (int id : ids)
			click(panel.findButton(id), 10, 10);
		assertEquals(new TreeSet<Integer>(List.of(1, 2, 3)), new TreeSet<Integer>(keyed));
	}
}

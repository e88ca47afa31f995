package com.lanlenix.mid.ui.awt;

import java.awt.event.KeyEvent;

/**
 * 
 * Receives button choices and typed keys forwarded by ButtonPanel.
 * @see java.awt.event.KeyListener
 */
public interface ChoiceListener {
	/**
	 * Receives the button's current action command, which may differ from its id after reordering.
	 */
	public void onSelect(int selectedChoice);
	public void onKey(KeyEvent e);	
}

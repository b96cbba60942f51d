package com.ti.msp430.Gui;

import javax.swing.SwingUtilities;

/**
 * Runs GUI updates from the data threads on the Swing event thread, in the order they are put.
 */
public class GuiUpdateQueue {

	private GuiUpdateQueue() {
	}

	public static void put(GuiUpdateEvent event) {
		// Returns at once, from any thread; the work runs later on the event thread.
		SwingUtilities.invokeLater(event.runnable);
	}
}

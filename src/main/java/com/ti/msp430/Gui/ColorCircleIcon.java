package com.ti.msp430.Gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * An icon of a filled circle with a dark outline, used as an LED.
 */
public class ColorCircleIcon implements Icon {

	private final Color color;
	private final int diameter;

	public ColorCircleIcon(Color color, int diameter) {
		this.color = color;
		this.diameter = diameter;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Drawn on a copy, so the hint and colours set here do not reach the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The outline is drawn one pixel inside the icon's bounds so it is not clipped.
			g2.setColor(color);
			// drawOval covers one pixel more than its width, so diameter 12 gives a circle exactly
			// 12 pixels across.
			g2.fillOval(x, y, diameter - 1, diameter - 1);
			g2.setColor(Color.darkGray);
			g2.drawOval(x, y, diameter - 1, diameter - 1);
		} finally {
			g2.dispose();
		}
	}

	@Override
	public int getIconWidth() {
		return diameter;
	}

	@Override
	public int getIconHeight() {
		return diameter;
	}
}

package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.ColorMap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Draws a wheel with a mark at its current position while it is pressed.
 */
public class WheelSensorPositionDisplay extends SensorPositionDisplay {

	private static final long serialVersionUID = 1L;

	private static final int SIZE = 100;

	public WheelSensorPositionDisplay(WheelSensor sensor) {
		super(sensor, null);
		// Both sizes are set, so the base class uses them instead of 150 x 60. The extra 20 gives
		// a margin of 10 on each side.
		setMinimumSize(new Dimension(SIZE + 20, SIZE + 20));
		setPreferredSize(new Dimension(SIZE + 20, SIZE + 20));
	}

	@Override
	protected void paintState(Graphics g) {
		WheelSensor wheel = (WheelSensor) sensor;
		g.setColor(Color.gray);
		g.drawOval(10, 10, SIZE, SIZE);
		g.drawOval(30, 30, SIZE - 40, SIZE - 40);
		if (wheel.isPressed()) {
			// Position 0 at the top, growing clockwise over the whole circle.
			double angle = 2 * Math.PI * wheel.getPosition() / (wheel.getMaxPositionValue() + 1);
			int x = (int) (10 + SIZE / 2 + Math.sin(angle) * (SIZE / 2 - 10));
			int y = (int) (10 + SIZE / 2 - Math.cos(angle) * (SIZE / 2 - 10));
			g.setColor(ColorMap.green);
			g.fillOval(x - 8, y - 8, 16, 16);
		}
		g.setColor(Color.black);
		// The number is drawn near the centre even when the wheel is not pressed.
		g.drawString(Integer.toString(wheel.getPosition()), 10 + SIZE / 2 - 10, 10 + SIZE / 2 + 5);
	}
}

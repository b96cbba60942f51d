/*
 * Draws a proximity sensor's last reported state as two fixed circles: goldenrod at the left while
 * proximity is sensed, green at the right while touched, each white otherwise, with labels beneath
 * them. Before any event arrives, both circles stay white.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.ColorCircleIcon;
import com.ti.msp430.Gui.ColorMap;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Shows a proximity sensor's state: one LED for proximity, one for touch.
 */
public class ProxSensorPositionDisplay extends SensorPositionDisplay {

	private static final long serialVersionUID = 1L;

	private static final int LED_DIAMETER = 20;

	public ProxSensorPositionDisplay(Sensor sensor, java.net.URL background) {
		super(sensor, background);
	}

	@Override
	protected void paintState(Graphics g) {
		boolean prox = lastEvent != null && lastEvent.prox;
		boolean touch = lastEvent != null && lastEvent.touch;
		new ColorCircleIcon(prox ? ColorMap.goldenrod : Color.white, LED_DIAMETER)
				.paintIcon(this, g, 20, 10);
		new ColorCircleIcon(touch ? ColorMap.green : Color.white, LED_DIAMETER)
				.paintIcon(this, g, 60, 10);
		g.setColor(Color.black);
		g.drawString("Prox", 15, 50);
		g.drawString("Touch", 55, 50);
	}
}

package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Shows a sensor's latest position and touch state over an optional background image; the
 * sensor tells it of each new position.
 */
public class SensorPositionDisplay extends JPanel {

	private static final long serialVersionUID = 1L;

	protected Sensor sensor;
	protected SensorPositionEvent lastEvent;
	private Image background;

	/**
	 * The display registers itself with the sensor, so the sensor keeps a reference to it. Without
	 * a background URL, only the state is painted.
	 */
	public SensorPositionDisplay(Sensor sensor, java.net.URL background) {
		this.sensor = sensor;
		if (background != null) {
			this.background = new ImageIcon(background).getImage();
		}
		sensor.addPositionDisplay(this);
	}

	// A display drawn by paintComponent alone takes 150 x 60; one with components, its layout's
	// size.
	@Override
	public Dimension getPreferredSize() {
		return getComponentCount() > 0 || isPreferredSizeSet() ? super.getPreferredSize()
				: new Dimension(150, 60);
	}

	@Override
	public Dimension getMinimumSize() {
		// Defaults to the preferred size, so a plain display is not shrunk below 150 x 60.
		return getComponentCount() > 0 || isMinimumSizeSet() ? super.getMinimumSize()
				: getPreferredSize();
	}

	public void initSensorConfig() {
		updateGui();
	}

	public void updateGui() {
		repaint();
	}

	public void sensorPositionEvent(SensorPositionEvent evt) {
		// The event is stored on the caller's thread and only the repaint is queued. Several
		// events before one repaint show just the latest.
		lastEvent = evt;
		GuiUpdateQueue.put(new GuiUpdateEvent(new Runnable() {
			public void run() {
				updateGui();
			}
		}));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (background != null) {
			g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
		}
		paintState(g);
	}

	// Draws the sensor's state over the background.
	protected void paintState(Graphics g) {
		if (lastEvent != null) {
			g.setColor(lastEvent.touch ? Color.green.darker() : Color.black);
			// 0xffff marks a released sensor. The text is drawn at half the panel's height.
			g.drawString(lastEvent.position == 0xffff ? "Released"
					: "Position " + lastEvent.position, 10, getHeight() / 2);
		}
	}
}

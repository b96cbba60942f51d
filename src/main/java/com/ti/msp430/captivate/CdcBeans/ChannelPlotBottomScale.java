package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.ColorCircleIcon;
import com.ti.msp430.Gui.ColorMap;
import com.ti.msp430.Plotter.ptplot.PlotScale;
import com.ti.msp430.captivate.DataView.Channel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The bottom scale of the channel bar chart: the channel numbers, under each an LED (green while
 * its element is touched, goldenrod while it senses proximity) and its element's name as tool tip.
 */
public class ChannelPlotBottomScale extends PlotScale {

	private static final long serialVersionUID = 1L;
	private static final int LED_DIAMETER = 10;

	// Channel number -> x position, in ascending channel number as ChannelBarPlotter places them
	private final TreeMap<Integer, Integer> channelToX = new TreeMap<Integer, Integer>();
	private String[] elementNames = new String[0];
	private boolean[] touch = new boolean[0];
	private boolean[] prox = new boolean[0];

	public ChannelPlotBottomScale() {
		super(true);
	}

	// LED states for the x positions 0 to n - 1, all off
	public void setLedLights(int n) {
		touch = new boolean[n];
		prox = new boolean[n];
		repaint();
	}

	// The channels take the x positions 0, 1, 2... in ascending channel number
	public void setElementNameToolTips(Collection<Channel> channels) {
		TreeMap<Integer, Channel> sorted = new TreeMap<Integer, Channel>();
		for (Channel channel : channels) {
			// Channel names must be integers, or parseInt throws; two channels with the same
			// number keep only the last.
			sorted.put(Integer.parseInt(channel.getName()), channel);
		}
		channelToX.clear();
		elementNames = new String[sorted.size()];
		int x = 0;
		for (Map.Entry<Integer, Channel> entry : sorted.entrySet()) {
			channelToX.put(entry.getKey(), x);
			elementNames[x++] = entry.getValue().getElement().getName();
		}
		// A non-null tool tip registers the scale with Swing's tool tip manager, so
		// getToolTipText(MouseEvent) is asked for each tip.
		setToolTipText("");
		repaint();
	}

	// Sets the LED of the channel whose name is channelId
	public void addData(int channelId, boolean touch, boolean prox) {
		Integer x = channelToX.get(channelId);
		// Channels not known from setElementNameToolTips, or past the LED count set by
		// setLedLights, are ignored.
		if (x == null || x >= this.touch.length) {
			return;
		}
		this.touch[x] = touch;
		this.prox[x] = prox;
		repaint();
	}

	// **********************************************************************
	// The element name of the channel nearest to the mouse
	// **********************************************************************
	@Override
	public String getToolTipText(MouseEvent e) {
		String name = null;
		int best = Integer.MAX_VALUE;
		// No channels leaves the name null, so no tip shows; on equal distances the lower position
		// wins.
		for (int x = 0; x < elementNames.length; x++) {
			int distance = Math.abs(toPixel(x) - e.getX());
			if (distance < best) {
				best = distance;
				name = elementNames[x];
			}
		}
		return name;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// Room for the LED row: 2 pixels above, the 10-pixel LED, 2 below (10 + 4 = 14).
		return new Dimension(size.width, size.height + LED_DIAMETER + 4);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int y = super.getPreferredSize().height + 2;
		// LED states and names are set separately and can differ in length, so only positions that
		// have both are drawn.
		int leds = Math.min(touch.length, elementNames.length);
		for (int x = 0; x < leds; x++) {
			Color color = touch[x] ? ColorMap.green : prox[x] ? ColorMap.goldenrod : Color.lightGray;
			// Centres the LED under the position's tick.
			new ColorCircleIcon(color, LED_DIAMETER).paintIcon(this, g, toPixel(x) - LED_DIAMETER / 2, y);
		}
	}
}

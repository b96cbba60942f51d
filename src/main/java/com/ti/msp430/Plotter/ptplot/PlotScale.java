package com.ti.msp430.Plotter.ptplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * The labels along one axis of a Plot, with the axis label. A "NORMAL" scale labels round numbers;
 * a "USER_TEXT" scale puts the caller's texts at 0, 1, 2...
 */
public class PlotScale extends JComponent {

	private static final long serialVersionUID = 1L;
	private static final int TICK = 4;

	final boolean horizontal;
	Plot plot; // set by the plot that shows this scale
	String format = "NORMAL";
	String[] texts = new String[0];
	String label = "";

	protected PlotScale(boolean horizontal) {
		this.horizontal = horizontal;
		setFont(new Font(Font.DIALOG, Font.PLAIN, 11));
	}

	void setFormat(String format) {
		if (!format.equals("NORMAL") && !format.equals("USER_TEXT"))
			throw new IllegalArgumentException("Unknown scale format: " + format);
		this.format = format;
		repaint();
	}

	// **********************************************************************
	// The values in the plot's view that get a tick, a label and a grid line
	// **********************************************************************
	double[] ticks() {
		double min = horizontal ? plot.xMin : plot.yMin;
		double max = horizontal ? plot.xMax : plot.yMax;
		if (format.equals("USER_TEXT")) {
			// Only whole indexes that are inside the view and have a text get a tick. With 3 texts
			// and a view of 1.5 to 4.2, first is 2 and last is 2, giving one tick at 2.
			int first = (int) Math.max(0, Math.ceil(min));
			int last = (int) Math.min(texts.length - 1, Math.floor(max));
			// A view holding no index makes last smaller than first, so the array is empty rather
			// than negative.
			double[] ticks = new double[Math.max(0, last - first + 1)];
			for (int i = 0; i < ticks.length; i++)
				ticks[i] = first + i;
			return ticks;
		}
		double step = step();
		// An empty range gives a raw step of 0, so log10 is -infinity and f is NaN, which makes
		// the step 0. The negated test also catches NaN, so such a range gets no ticks.
		if (!(step > 0) || Double.isInfinite(step))
			return new double[0];
		double first = Math.ceil(min / step) * step;
		// The 1e-9 keeps a max that lies on a tick, such as 1.0 with a step of 0.1, from being
		// lost to rounding.
		int n = (int) Math.floor((max - first) / step + 1e-9) + 1;
		double[] ticks = new double[Math.max(0, n)];
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = first + i * step;
		return ticks;
	}

	// A round step (1, 2 or 5 times a power of ten) giving about 5 ticks (8 across)
	private double step() {
		// Example: a range of 0 to 100 gives raw 12.5 across (f 1.25, so step 10) and raw 20 up (f
		// 2, so step 20).
		double raw = horizontal ? (plot.xMax - plot.xMin) / 8 : (plot.yMax - plot.yMin) / 5;
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / power;
		return (f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10) * power;
	}

	String text(double value) {
		if (format.equals("USER_TEXT"))
			return texts[(int) value];
		// Shows as many decimals as the step needs. A step of 0.05 gives floor(-1.3) = -2, so 2
		// decimals; a step of 20 gives 0.
		int decimals = (int) Math.max(0, -Math.floor(Math.log10(step())));
		return String.format("%." + decimals + "f", value);
	}

	/** The position of a value along this scale, in this component's pixels. */
	protected int toPixel(double value) {
		if (horizontal)
			return plot.xToPixel(value) + plot.area.getX() - getX();
		return plot.yToPixel(value) + plot.area.getY() - getY();
	}

	@Override
	public Dimension getPreferredSize() {
		// Until a plot is set there are no ticks to measure.
		if (isPreferredSizeSet() || plot == null)
			return super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		int labelSpace = label.isEmpty() ? 0 : fm.getHeight();
		if (horizontal)
			return new Dimension(0, TICK + fm.getHeight() + labelSpace);
		int width = 0;
		for (double v : ticks())
			width = Math.max(width, fm.stringWidth(text(v)));
		// The widest number, plus the tick, a 2 px gap each side of the number, and room for the
		// rotated label.
		return new Dimension(width + TICK + 4 + labelSpace, 0);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (plot == null)
			return;
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		g.setColor(Color.black);
		int w = getWidth();
		for (double v : ticks()) {
			String s = text(v);
			int p = toPixel(v);
			if (horizontal) {
				g.drawLine(p, 0, p, TICK);
				g.drawString(s, p - fm.stringWidth(s) / 2, TICK + fm.getAscent());
			} else {
				g.drawLine(w - TICK, p, w - 1, p);
				// Labels at the ends stay inside the scale
				int y = Math.max(fm.getAscent(), Math.min(getHeight() - fm.getDescent(), p + fm.getAscent() / 2));
				g.drawString(s, w - TICK - 2 - fm.stringWidth(s), y);
			}
		}
		if (label.isEmpty())
			return;
		if (horizontal) {
			g.drawString(label, (w - fm.stringWidth(label)) / 2, TICK + fm.getHeight() + fm.getAscent());
		} else {
			// The y label reads upwards along the left edge
			Graphics2D g2 = (Graphics2D) g.create();
			g2.rotate(-Math.PI / 2);
			// After rotating by -90°, x runs up the component, so a negative x centres the label
			// vertically. A y of the ascent keeps its glyphs inside the left edge.
			g2.drawString(label, -(getHeight() + fm.stringWidth(label)) / 2, fm.getAscent());
			g2.dispose();
		}
	}
}

package com.ti.msp430.Plotter.ptplot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Draws numbered data sets of points as bars, points and lines in a view port, with a left and a
 * bottom scale. The view shows a range of x and y: the range the caller sets (setManMinMaxX/Y), or
 * the data's range after zoomToData.
 */
public class Plot extends JPanel {

	private static final long serialVersionUID = 1L;

	/** How the points of a data set are drawn; bars stand on y = 0 (plus the data set's offset). */
	public enum Style {
		BAR, NO_FILL_BAR, TOP_LINE_BAR, POINT
	}

	/** NONE: no mark; VARIOUS: each point gets a mark whose shape depends on its data set. */
	public enum Marks {
		NONE, VARIOUS
	}

	private static class DataSet {
		final List<PlotPoint> points = new ArrayList<PlotPoint>();
		Style style = Style.POINT;
		boolean poly;
		Marks marks = Marks.NONE;
		boolean negatives = true;
		Color color = Color.black;
		double offset;
		boolean visible = true;

		// The y drawn for a point
		double drawnY(PlotPoint p) {
			// Example: offset 2 and y -1 are drawn at 1, or at 2 when negatives is false.
			return offset + (negatives ? p.y : Math.max(p.y, 0));
		}
	}

	// Guards the data sets, which data threads change while the Swing thread draws them
	private final List<DataSet> sets = new ArrayList<DataSet>();
	/**
	 * Can differ from sets.size(), since a data set is also made when an index is first used.
	 */
	private int numSets;

	// The view (the range on screen) and the range the caller set
	double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
	/**
	 * Changed only by setManMinMaxX and setManMinMaxY; resetScales, and a fixed axis in
	 * zoomToData, return the view to these.
	 */
	private double manXMin = 0, manXMax = 1, manYMin = 0, manYMax = 1;
	/**
	 * NaN means no value has to stay in view.
	 */
	private double xZero = Double.NaN, yZero = Double.NaN;

	private double barWidth = 0.5, barOffset = 0;
	private int persistence;
	private boolean continuous, verticalGrid, horizontalGrid;

	final Area area = new Area();
	private final PlotScale leftScale = new PlotScale(false);
	private PlotScale bottomScale = new PlotScale(true);

	public Plot() {
		super(new BorderLayout());
		area.setBackground(Color.white);
		area.setOpaque(true);
		add(area, BorderLayout.CENTER);
		leftScale.plot = this;
		add(leftScale, BorderLayout.WEST);
		bottomScale.plot = this;
		add(bottomScale, BorderLayout.SOUTH);
	}

	// **********************************************************************
	// Scales and sizes
	// **********************************************************************
	/** Shows a horizontal scale (such as a subclass of PlotScale) in place of the bottom one. */
	public void replaceBottomScale(PlotScale scale) {
		if (!scale.horizontal)
			throw new IllegalArgumentException("A bottom scale must be horizontal");
		// The new scale takes the old one's format, texts and label, so the swap keeps them.
		scale.format = bottomScale.format;
		scale.texts = bottomScale.texts;
		scale.label = bottomScale.label;
		scale.plot = this;
		remove(bottomScale);
		bottomScale = scale;
		add(scale, BorderLayout.SOUTH);
		revalidate();
	}

	public PlotScale getBottomScale() {
		return bottomScale;
	}

	public PlotScale getLeftScale() {
		return leftScale;
	}

	/** "NORMAL" (numbers) or "USER_TEXT" (texts at y = 0, 1, 2...). */
	public void setLeftScaleFormat(String format) {
		leftScale.setFormat(format);
	}

	/** "NORMAL" (numbers) or "USER_TEXT" (the texts of setBottomScaleTextScaleValues). */
	public void setBottomScaleFormat(String format) {
		bottomScale.setFormat(format);
	}

	/** The labels of a "USER_TEXT" bottom scale: texts[i] at x = i. */
	public void setBottomScaleTextScaleValues(String[] texts) {
		// A copy, so later changes to the caller's array do not show.
		bottomScale.texts = texts.clone();
		bottomScale.repaint();
	}

	public void setXLabel(String label) {
		bottomScale.label = label;
		revalidate();
		repaint();
	}

	public void setYLabel(String label) {
		leftScale.label = label;
		revalidate();
		repaint();
	}

	/** The size wanted for the data area, without the scales. */
	public void setViewPortSize(Dimension size) {
		area.setPreferredSize(size);
		revalidate();
	}

	/** The size wanted for the whole plot, scales included. */
	public void setPlotArea(Dimension size) {
		setPreferredSize(size);
		revalidate();
	}

	public void setVerticalGrid(boolean on) {
		verticalGrid = on;
		area.repaint();
	}

	public void setHorizontalGrid(boolean on) {
		horizontalGrid = on;
		area.repaint();
	}

	/** While on, hovering over a point shows its signal name and values. */
	public void setMeasure(boolean on) {
		// An empty text, not null, keeps the area registered for tooltips so getToolTipText is
		// asked; null turns them off.
		area.setToolTipText(on ? "" : null);
	}

	// **********************************************************************
	// Ranges
	// **********************************************************************
	public void setManMinMaxX(double min, double max) {
		// Sets the view too, so the new range shows at once.
		xMin = manXMin = min;
		xMax = manXMax = max;
		viewChanged();
	}

	public void setManMinMaxY(double min, double max) {
		yMin = manYMin = min;
		yMax = manYMax = max;
		viewChanged();
	}

	/** The ranges set with setManMinMaxX and setManMinMaxY: x min, x max, y min, y max. */
	public double[] getManMinMax() {
		return new double[] { manXMin, manXMax, manYMin, manYMax };
	}

	public void setYTop(double top) {
		// Moves only the view; resetScales brings back the set maximum.
		yMax = top;
		viewChanged();
	}

	public double getYTop() {
		return yMax;
	}

	/** Values the automatic ranges always show (NaN for none); the y value is the usual floor. */
	public void setZeroMin(double x, double y) {
		xZero = x;
		yZero = y;
	}

	/** Shows the ranges set with setManMinMaxX and setManMinMaxY again. */
	public void resetScales() {
		xMin = manXMin;
		xMax = manXMax;
		yMin = manYMin;
		yMax = manYMax;
		viewChanged();
	}

	/**
	 * Sets the view: an automatic axis fits the drawn data of the visible data sets with a 5% margin
	 * (not below its setZeroMin value when the data lie above it); a fixed axis shows the range set
	 * for it. Unless shrink is true, an automatic axis only widens.
	 */
	public void zoomToData(boolean xAuto, boolean yAuto, boolean shrink) {
		// Starts inverted and stays so when no visible point exists.
		double[] r = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		synchronized (sets) {
			for (DataSet d : sets) {
				if (!d.visible)
					continue;
				for (PlotPoint p : d.points) {
					double y = d.drawnY(p);
					r[0] = Math.min(r[0], p.x);
					r[1] = Math.max(r[1], p.x);
					r[2] = Math.min(r[2], y);
					r[3] = Math.max(r[3], y);
				}
			}
		}
		// Without a visible point an automatic axis keeps its current view.
		boolean data = r[0] <= r[1];
		if (xAuto && data) {
			double[] v = fit(r[0], r[1], xZero, xMin, xMax, shrink);
			xMin = v[0];
			xMax = v[1];
		} else if (!xAuto) {
			xMin = manXMin;
			xMax = manXMax;
		}
		if (yAuto && data) {
			double[] v = fit(r[2], r[3], yZero, yMin, yMax, shrink);
			yMin = v[0];
			yMax = v[1];
		} else if (!yAuto) {
			yMin = manYMin;
			yMax = manYMax;
		}
		viewChanged();
	}

	private static double[] fit(double lo, double hi, double zero, double min, double max, boolean shrink) {
		// The floor applies only when the data lie at or above zero; otherwise zero is only kept
		// inside the range.
		boolean floor = !Double.isNaN(zero) && zero <= lo;
		if (!Double.isNaN(zero)) {
			lo = Math.min(lo, zero);
			hi = Math.max(hi, zero);
		}
		// A single value gets a margin of 1, so the range never has zero width, which would divide
		// by zero in xToPixel. Example: data 10 to 30 give 9 to 31; with zero 0 they give 0 to
		// 31.5.
		double margin = hi > lo ? (hi - lo) * 0.05 : 1;
		double[] v = { floor ? lo : lo - margin, hi + margin };
		if (!shrink) {
			// Without shrink the result also covers the current view: a view of 0 to 50 with data
			// 9 to 31 stays 0 to 50.
			v[0] = Math.min(v[0], min);
			v[1] = Math.max(v[1], max);
		}
		return v;
	}

	private void viewChanged() {
		leftScale.revalidate();
		repaint();
	}

	// **********************************************************************
	// Data sets
	// **********************************************************************
	public void setNumSets(int n) {
		numSets = n;
		// Makes data sets 0 to n - 1; existing sets are never removed.
		if (n > 0)
			set(n - 1);
	}

	public int getNumSets() {
		return numSets;
	}

	// The data set, made (with those before it) when it does not exist yet
	private DataSet set(int dataSet) {
		synchronized (sets) {
			// Using data set 5 on an empty list also makes sets 0 to 4.
			while (sets.size() <= dataSet)
				sets.add(new DataSet());
			return sets.get(dataSet);
		}
	}

	/** Bars are width wide in x; the bars of data set i are moved by i * offset. */
	public void setBars(double width, double offset) {
		barWidth = width;
		// Example: width 0.5 and offset 0.2 put the bar of data set 2 at x = 3 from 3.15 to 3.65.
		barOffset = offset;
	}

	/**
	 * @param isPoly join every point to the one before it, whatever its connected flag
	 * @param negatives draw values below zero; when false they are drawn at zero
	 */
	public void setDrawStyle(int dataSet, Style style, boolean isPoly, Marks marks, boolean negatives) {
		DataSet d = set(dataSet);
		d.style = style;
		d.poly = isPoly;
		d.marks = marks;
		d.negatives = negatives;
	}

	/** The data set is drawn in color, each point at offset + y (bars stand on y = offset). */
	public void setDataSetLook(int dataSet, Color color, double offset) {
		DataSet d = set(dataSet);
		d.color = color;
		d.offset = offset;
	}

	public void setDataSetVisible(int dataSet, boolean visible) {
		set(dataSet).visible = visible;
		area.repaint();
	}

	/** Each data set keeps only its last n points (0 keeps all). */
	public void setPointsPersistence(int n) {
		persistence = n;
		// Existing points are trimmed at once; addPoint trims each set after later adds.
		synchronized (sets) {
			for (DataSet d : sets)
				trim(d);
		}
	}

	private void trim(DataSet d) {
		// Removes the oldest points: with n = 100 and 103 points, the first 3 go.
		if (persistence > 0 && d.points.size() > persistence)
			d.points.subList(0, d.points.size() - persistence).clear();
	}

	/** In continuous data mode each added point repaints the plot, for streamed data. */
	public void ContinuousDataMode(boolean on) {
		continuous = on;
	}

	public void addPoint(int dataSet, PlotPoint point, boolean repaintNow) {
		synchronized (sets) {
			DataSet d = set(dataSet);
			d.points.add(point);
			trim(d);
		}
		// Repainted outside the lock; without repaintNow or continuous mode the point shows at the
		// next repaint.
		if (repaintNow || continuous)
			area.repaint();
	}

	/** Removes the first point of the data set at (x, y), if any. */
	public void erasePoint(int dataSet, double x, double y) {
		synchronized (sets) {
			List<PlotPoint> points = set(dataSet).points;
			for (int i = 0; i < points.size(); i++) {
				// Exact double comparison; only the first matching point is removed.
				if (points.get(i).x == x && points.get(i).y == y) {
					points.remove(i);
					return;
				}
			}
		}
	}

	public void clear(int dataSet) {
		synchronized (sets) {
			set(dataSet).points.clear();
		}
		area.repaint();
	}

	public void clearAll() {
		synchronized (sets) {
			for (DataSet d : sets)
				d.points.clear();
		}
		area.repaint();
	}

	// **********************************************************************
	// Drawing
	// **********************************************************************
	int xToPixel(double x) {
		// Maps xMin to pixel 0 and xMax to width - 1: width 101, range 0 to 10 and x = 5 give 50.
		return toPixel((x - xMin) / (xMax - xMin) * (area.getWidth() - 1));
	}

	int yToPixel(double y) {
		// Inverted: yMin maps to the bottom row and yMax to row 0.
		return toPixel(area.getHeight() - 1 - (y - yMin) / (yMax - yMin) * (area.getHeight() - 1));
	}

	// Kept within a range the graphics can draw
	private static int toPixel(double p) {
		return (int) Math.round(Math.max(-10000, Math.min(10000, p)));
	}

	class Area extends JComponent {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			int w = getWidth(), h = getHeight();
			// The area is opaque, so it paints its whole background before anything else.
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);
			g.setColor(Color.lightGray);
			// Grid lines come first so the data are drawn over them.
			if (verticalGrid)
				for (double v : bottomScale.ticks())
					g.drawLine(xToPixel(v), 0, xToPixel(v), h);
			if (horizontalGrid)
				for (double v : leftScale.ticks())
					g.drawLine(0, yToPixel(v), w, yToPixel(v));
			synchronized (sets) {
				for (int i = 0; i < sets.size(); i++)
					if (sets.get(i).visible)
						draw(g, sets.get(i), i);
			}
		}

		private void draw(Graphics g, DataSet d, int index) {
			int lastX = 0, lastY = 0;
			for (int i = 0; i < d.points.size(); i++) {
				PlotPoint p = d.points.get(i);
				// A point's own colour overrides the data set's.
				g.setColor(p.color != null ? p.color : d.color);
				int px = xToPixel(p.x), py = yToPixel(d.drawnY(p));
				// lastX and lastY hold the previous point here, since i > 0.
				if (i > 0 && (p.connected || d.poly))
					g.drawLine(lastX, lastY, px, py);
				// Bars are centred on x and shifted by the data set's index times barOffset.
				double left = p.x - barWidth / 2 + index * barOffset;
				int x0 = xToPixel(left), x1 = xToPixel(left + barWidth);
				// Bars stand on the data set's offset and reach up or down from it.
				int base = yToPixel(d.offset);
				switch (d.style) {
				case BAR:
					// +1 because fillRect covers exactly its size while drawRect below covers one
					// pixel more. A zero-height bar still shows as a line.
					g.fillRect(x0, Math.min(py, base), x1 - x0 + 1, Math.abs(py - base) + 1);
					break;
				case NO_FILL_BAR:
					g.drawRect(x0, Math.min(py, base), x1 - x0, Math.abs(py - base));
					break;
				case TOP_LINE_BAR:
					g.drawLine(x0, py, x1, py);
					break;
				case POINT:
					g.fillRect(px - 1, py - 1, 3, 3);
					break;
				}
				// The shape follows the data set index: 0 circle, 1 square, 2 triangle, 3 cross,
				// then 4 is a circle again.
				if (d.marks == Marks.VARIOUS)
					drawMark(g, index % 4, px, py);
				lastX = px;
				lastY = py;
			}
		}

		private void drawMark(Graphics g, int shape, int x, int y) {
			switch (shape) {
			case 0:
				g.drawOval(x - 3, y - 3, 6, 6);
				break;
			case 1:
				g.drawRect(x - 3, y - 3, 6, 6);
				break;
			case 2:
				g.drawPolygon(new int[] { x - 4, x, x + 4 }, new int[] { y + 3, y - 4, y + 3 }, 3);
				break;
			default:
				g.drawLine(x - 3, y - 3, x + 3, y + 3);
				g.drawLine(x - 3, y + 3, x + 3, y - 3);
			}
		}

		// The nearest point within 6 pixels of the mouse, while measuring
		@Override
		public String getToolTipText(MouseEvent e) {
			PlotPoint best = null;
			// Compared with the squared distance: under 37 means 6 pixels at most, so (6, 0) at 36
			// passes and (6, 1) at 37 does not.
			int bestDist = 37;
			synchronized (sets) {
				for (DataSet d : sets) {
					if (!d.visible)
						continue;
					for (PlotPoint p : d.points) {
						int dx = xToPixel(p.x) - e.getX(), dy = yToPixel(d.drawnY(p)) - e.getY();
						if (dx * dx + dy * dy < bestDist) {
							bestDist = dx * dx + dy * dy;
							best = p;
						}
					}
				}
			}
			// Shows the stored y, without the data set's offset or clamping. %.4g keeps 4
			// significant digits, so 12.3456 shows as 12.35.
			return best == null ? null : String.format("%s: %.4g, %.4g", best.name, best.x, best.y);
		}
	}
}

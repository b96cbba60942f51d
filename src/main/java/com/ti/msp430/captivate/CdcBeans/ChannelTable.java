/*
 * Shows the live values of a set of channels in a read-only Swing table. initDisplay sorts the
 * channels by their integer names into a row array and a channel-to-row map, then builds a new
 * table model that reads that array directly. elementDataEvent overwrites one row's Count, LTA,
 * threshold and Touch/Prox cells in place, and elementDataUpdate queues a repaint through
 * GuiUpdateQueue so the new values appear. Rebuilding and updating are both synchronized on the
 * panel, so an event always looks up its row in the map that belongs to the current array.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;
import com.ti.msp430.Table.table.AttributiveCellRenderer;
import com.ti.msp430.Table.table.AttributiveCellTableModel;
import com.ti.msp430.Table.table.MultiSpanCellTable;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.Element;
import com.ti.msp430.captivate.DataView.TimeCycle;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Table of the live values of a set of channels, one row per channel in ascending order of the
 * channel's integer name. Every cell holds a String.
 */
public class ChannelTable extends JPanel implements ElementDataEventListener {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Channel", "Sensor", "Element", "Count", "LTA",
			"Touch Threshold", "Prox Threshold", "Touch", "Prox" };
	/**
	 * Indexes into COLUMNS for the cells that events overwrite; they must change along with
	 * COLUMNS' order.
	 */
	private static final int COUNT_COL = 3;
	private static final int LTA_COL = 4;
	private static final int TOUCH_THRESHOLD_COL = 5;
	private static final int PROX_THRESHOLD_COL = 6;
	private static final int TOUCH_COL = 7;
	private static final int PROX_COL = 8;

	/**
	 * Row-major cell values, replaced as a whole by each rebuild; the model built by initTable
	 * keeps a reference to the array it was given.
	 */
	private Object[][] data = new Object[0][COLUMNS.length];
	// channel name (as integer) -> table row
	private TreeMap<Integer, Integer> channelToRow = new TreeMap<Integer, Integer>();

	private MultiSpanCellTable chTable;
	private AttributiveCellTableModel chTableModel;
	private JScrollPane tableScrollPane = null;

	public ChannelTable(Collection<Channel> channels) {
		setLayout(new BorderLayout());
		initDisplay(channels);
	}

	// **********************************************************************
	// Rebuild the rows for a new set of channels
	// **********************************************************************
	public synchronized void initDisplay(Collection<Channel> channels) {
		// setTableData must run first, because initTable captures the current data array and its
		// row count in the new model.
		setTableData(channels);
		initTable();
		validate();
		repaint();
	}

	private void setTableData(Collection<Channel> channels) {
		// The TreeMap orders the rows by numeric channel name.
		TreeMap<Integer, Channel> sorted = new TreeMap<Integer, Channel>();
		for (Channel ch : channels) {
			// A channel name that is not a decimal integer makes parseInt throw, and channels with
			// the same number collapse into one row, the last one iterated.
			sorted.put(Integer.parseInt(ch.getName()), ch);
		}
		Object[][] rows = new Object[sorted.size()][COLUMNS.length];
		TreeMap<Integer, Integer> rowMap = new TreeMap<Integer, Integer>();
		int row = 0;
		// Rows follow numeric order: names "10", "2" and "7" give rows 0 = "2", 1 = "7", 2 = "10",
		// where a string sort would put "10" first.
		for (Integer name : sorted.keySet()) {
			Channel ch = sorted.get(name);
			Element e = ch.getElement();
			rowMap.put(name, row);
			rows[row][0] = ch.getName();
			rows[row][1] = e.getSensor().getName();
			rows[row][2] = e.getName();
			// The channel's and element's latest values until the first event arrives.
			int lta = ch.getLta();
			rows[row][COUNT_COL] = String.valueOf(ch.getCount());
			rows[row][LTA_COL] = String.valueOf(lta);
			// Both thresholds are derived from the same LTA shown in this row, so the three cells
			// stay consistent.
			rows[row][TOUCH_THRESHOLD_COL] = String.valueOf(ch.calcTouchThreshold(lta));
			rows[row][PROX_THRESHOLD_COL] = String.valueOf(ch.calcProxThreshold(lta));
			rows[row][TOUCH_COL] = yesNo(e.getTouch());
			rows[row][PROX_COL] = yesNo(e.getProx());
			row++;
		}
		data = rows;
		channelToRow = rowMap;
	}

	private void initTable() {
		// Final local copy, so the anonymous model keeps reading this array even after a later
		// rebuild replaces the data field.
		final Object[][] tableData = data;
		chTableModel = new AttributiveCellTableModel(tableData.length, COLUMNS.length) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}

			@Override
			public int getColumnCount() {
				return COLUMNS.length;
			}

			@Override
			public int getRowCount() {
				return tableData.length;
			}

			@Override
			public String getColumnName(int col) {
				return COLUMNS[col];
			}

			@Override
			public Object getValueAt(int row, int col) {
				return tableData[row][col];
			}

			@Override
			public Class<?> getColumnClass(int col) {
				return String.class;
			}
		};
		chTable = new MultiSpanCellTable(chTableModel);
		AttributiveCellRenderer renderer = new AttributiveCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		// The Object.class renderer is used because JTable looks up renderers through the class's
		// superclasses, so the String column class ends up with this centred renderer.
		chTable.setDefaultRenderer(Object.class, renderer);
		chTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		chTable.setBackground(Color.white);

		// The previous table is removed so a rebuild never stacks two tables in the panel.
		if (tableScrollPane != null) {
			remove(tableScrollPane);
		}
		tableScrollPane = new JScrollPane(chTable);
		add(tableScrollPane, BorderLayout.CENTER);
	}

	// **********************************************************************
	// Whenever we receive new data from a device
	// **********************************************************************
	@Override
	public synchronized void elementDataEvent(ElementDataEvent e) {
		// Only event type 0 carries new channel data
		if (e.eventType != 0) {
			return;
		}
		// The sensor index and time-cycle index select a cycle, and the element index selects a
		// channel within it; if any lookup fails, the event is dropped, as it is for a channel not
		// in this table.
		TimeCycle timeCycle = Controller.instance().getTimeCycleBySensorIndex(e.sensorId, e.timeCycleId);
		if (timeCycle == null) {
			return;
		}
		Channel c = timeCycle.getChannelByIndex(e.elementId);
		if (c == null) {
			return;
		}
		// Rows are keyed by channel number, not by the event's element index, which only counts
		// within one time cycle.
		Integer row = channelToRow.get(Integer.parseInt(c.getName()));
		if (row == null) {
			return;
		}
		// The cells are written without a repaint; they become visible only when elementDataUpdate
		// queues one.
		data[row][COUNT_COL] = String.valueOf(e.count);
		data[row][LTA_COL] = String.valueOf(e.lta);
		data[row][TOUCH_THRESHOLD_COL] = String.valueOf(c.calcTouchThreshold(e.lta));
		data[row][PROX_THRESHOLD_COL] = String.valueOf(c.calcProxThreshold(e.lta));
		data[row][TOUCH_COL] = yesNo(e.touchState);
		data[row][PROX_COL] = yesNo(e.proxState);
	}

	private static String yesNo(boolean state) {
		return state ? "Yes" : "No";
	}

	// **********************************************************************
	@Override
	public synchronized void elementDataUpdate() {
		// The cells read the data array directly, so a repaint on the GUI thread shows the new values
		GuiUpdateQueue.put(new GuiUpdateEvent(new Runnable() {
			@Override
			public void run() {
				// Repaints the whole panel, so every cell changed since the last update appears at
				// once.
				repaint();
			}
		}));
	}
}

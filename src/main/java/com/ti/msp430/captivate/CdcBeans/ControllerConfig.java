/*
 * Shows the connections table, with one row for each electrode of every sensor, built by
 * initDisplay from the controller's sensor map. The Port column asks the controller for the
 * electrode's connection each time the cell is shown. Editing that cell goes through setValueAt to
 * connect, which replaces the electrode's connection, falls back to the former port when the new
 * one is refused, and recomputes the time cycles, reporting problems on the status line.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.DataView.CaptivateException;
import com.ti.msp430.captivate.DataView.Electrode;
import com.ti.msp430.captivate.DataView.Port;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The connections table: one row per sensor electrode with the controller port it is connected
 * to. Choosing a port connects it when the controller and the sensor allow it.
 */
public class ControllerConfig extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String NONE = "None";
	private static final String[] COLUMNS = { "Sensor", "Electrode", "Port" };

	/**
	 * Parallel to rowElectrodes by index. Both reflect the sensors as of the last initDisplay, so
	 * it must run again after sensors or their electrodes change.
	 */
	private final ArrayList<Sensor> rowSensors = new ArrayList<Sensor>();
	private final ArrayList<Electrode> rowElectrodes = new ArrayList<Electrode>();
	private final JTable table;
	private boolean readOnly = false;

	public ControllerConfig() {
		setLayout(new GridLayout(1, 1));
		table = new JTable(new ConnectionModel());
		add(new JScrollPane(table));
		initDisplay();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	// **********************************************************************
	// Rebuilds the rows and the port choices from the controller.
	public void initDisplay() {
		Controller controller = Controller.instance();
		rowSensors.clear();
		rowElectrodes.clear();
		for (Sensor sensor : controller.getSensors().values()) {
			for (Electrode electrode : sensor.getElectrodes()) {
				rowSensors.add(sensor);
				rowElectrodes.add(electrode);
			}
		}
		// "None" comes first and disconnects; after it come all ports, in block order.
		JComboBox<String> ports = new JComboBox<String>();
		ports.addItem(NONE);
		for (ArrayList<Port> block : controller.getSensBlocks().values()) {
			for (Port port : block) {
				ports.addItem(port.getName());
			}
		}
		// A new editor is built on each rebuild, so the port choices follow the device currently
		// loaded.
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(ports));
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	// **********************************************************************
	// Connects the row's electrode to the chosen port in place of its former port; a refused
	// port leaves it on its former port.
	void connect(int row, String portName) {
		Controller controller = Controller.instance();
		Electrode electrode = rowElectrodes.get(row);
		Port former = controller.getElectrodePort(electrode);
		// The old connection is removed first, so validation sees the electrode unconnected; for
		// "None", this removal is the whole change.
		controller.getConnections().removeIf(conn -> conn.getTargetEP() == electrode);
		if (!NONE.equals(portName)
				&& !controller.connect(controller.getPort(portName), rowSensors.get(row), electrode)) {
			CdcDesignCenter.setStatus("Port " + portName + " already holds an electrode");
			// If the new port is refused, the former connection, when there was one, is restored.
			if (former != null) {
				controller.connect(former, rowSensors.get(row), electrode);
			}
		}
		try {
			// Time cycles are recomputed after every edit; an overflow only sets the status
			// message, and the new connection is kept.
			controller.calcTimeCycles();
		} catch (CaptivateException ex) {
			CdcDesignCenter.setStatus(ex.getMessage());
		}
	}

	private class ConnectionModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return rowElectrodes.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int col) {
			return COLUMNS[col];
		}

		public Object getValueAt(int row, int col) {
			if (col == 0) {
				return rowSensors.get(row).getName();
			}
			if (col == 1) {
				return rowElectrodes.get(row).getName();
			}
			Port port = Controller.instance().getElectrodePort(rowElectrodes.get(row));
			return port == null ? NONE : port.getName();
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the Port column is editable, and not at all in read-only mode.
			return col == 2 && !readOnly;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			connect(row, (String) value);
			// The whole table is refreshed because recomputing the time cycles can drop
			// connections shown in other rows.
			fireTableDataChanged();
		}
	}
}

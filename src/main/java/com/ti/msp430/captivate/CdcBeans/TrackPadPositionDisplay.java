/*
 * Shows live trackpad touch data for one TrackPadSensor as a table of X, Y, dX and dY values per
 * touch slot, plus two round indicator lights and a gesture label. The constructor and
 * initSensorConfig size the table from the sensor's maximum touch count: setTableData builds the
 * arrays and initTable wraps them in a read-only table model. While the panel is in a component
 * hierarchy it listens on the trackpad and sensor data queues. Trackpad events write positions
 * into the shared data array and sensor events recolor the lights. Repainting is queued on
 * GuiUpdateQueue.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.ColorCircleIcon;
import com.ti.msp430.Gui.ColorMap;
import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;
import com.ti.msp430.Table.table.AttributiveCellRenderer;
import com.ti.msp430.Table.table.AttributiveCellTableModel;
import com.ti.msp430.Table.table.ColoredCell;
import com.ti.msp430.Table.table.GroupableTableHeader;
import com.ti.msp430.Table.table.MultiSpanCellTable;
import com.ti.msp430.captivate.Cdc.HidDataLogger;
import com.ti.msp430.captivate.HidEvents.SensorDataEvent;
import com.ti.msp430.captivate.HidEvents.SensorDataEventListener;
import com.ti.msp430.captivate.HidEvents.SensorDataQueue;
import com.ti.msp430.captivate.HidEvents.TrackpadDataEvent;
import com.ti.msp430.captivate.HidEvents.TrackpadDataEventListener;
import com.ti.msp430.captivate.HidEvents.TrackpadDataQueue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;

/**
 * Panel class for displaying touch locations of the TrackPad sensor.
 */
public class TrackPadPositionDisplay extends SensorPositionDisplay
	implements TrackpadDataEventListener, SensorDataEventListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Diameter in pixels of the two circular indicator icons.
	 */
	private static final int LED_DIAMETER = 15; 
	
	/**
	 * Rows X, Y, dX and dY; column 0 holds the row label and column i+1 holds touch slot i.
	 */
	private Object [][] data;
	private Object [] column;
	/**
	 * Previous X and Y per touch slot, used to compute dX and dY; reset to 0 when the slot reports
	 * no touch.
	 */
	private int[] last_x;
	private int[] last_y;
	
    private static final int HEADER_COL = 0;

    private static final int X_ROW  = 0;
    private static final int Y_ROW  = 1;
    private static final int DX_ROW = 2;
    private static final int DY_ROW = 3;
    /**
     * LAST_ROW + 1 gives the row count of data, four here.
     */
    private static final int LAST_ROW = DY_ROW;

    /**
     * Stays null until the first initTable call; later calls remove the old pane before adding a
     * new one.
     */
    private JScrollPane tableScrollPane = null;
	private MultiSpanCellTable chTable;
	private AttributiveCellTableModel chTableModel;

	private JLabel touchLed;
	private JLabel proxLed;
	private JPanel ledPanel;	
	private JPanel statusPanel;
	private JLabel gestureLabel;

	private transient JPanel tablePanel;

	 /** 
	  * Initializes the class instance using the sensor using the specified filename
	  * containing the background image.
     *
     * @param sensor reference to the TrackPadSensor bean.
	 * @param fileName pathname of background image, null for default.
	 */
	public TrackPadPositionDisplay(TrackPadSensor sensor, java.net.URL fileName) {
		super(sensor,  fileName);
		setOpaque(false);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		statusPanel = new JPanel();
		statusPanel.setOpaque(false);
		statusPanel.setLayout(new GridLayout(2,1));
		statusPanel.setMinimumSize(new Dimension(150,45));
		statusPanel.setPreferredSize(new Dimension(150,45));
		this.add(statusPanel);
		
		ledPanel = new JPanel();
		ledPanel.setOpaque(false);
		statusPanel.add(ledPanel);
		
		touchLed = new JLabel(new ColorCircleIcon(Color.white, LED_DIAMETER));
	    proxLed = new JLabel(new ColorCircleIcon(Color.white, LED_DIAMETER));
	    ledPanel.add(proxLed);
		ledPanel.add(touchLed);
		
		JPanel platePanel = new JPanel();
		platePanel.setOpaque(false);
		statusPanel.add(platePanel);
		gestureLabel = new JLabel("No Gesture Detected");		
		platePanel.add(gestureLabel);		
		
		this.tablePanel = new JPanel();
        this.tablePanel.setOpaque(false);
		this.add(tablePanel);

		// setTableData must run before initTable, because the model and the preferred size are
		// computed from the lengths of data and column.
		setTableData();
		initTable();
		validate();
	}

	@Override
    public void updateGui() {
		this.initSensorConfig();
	}
	   
	@Override
    public void initSensorConfig() {
		// Rebuilds the arrays, table and layout so a change to the sensor's maximum touch count
		// shows up.
		setTableData();
		initTable();
		validate();
		repaint();
	}
    /**
     * Synchronized with trackpadDataEvent, so the arrays are never swapped while an event is
     * writing into them. With getMaxTouches() of 2 this gives the headers "Touch", "0", "1" and a
     * 4 x 3 data array.
     */
    public synchronized void setTableData() {

        //
        // Create the arrays "column" and "data"
        //
        TrackPadSensor sens = (TrackPadSensor)sensor;
        int touches = sens.getMaxTouches();
        last_x = new int[touches];
        last_y = new int[touches];
        
        // extra col for the label header
        column = new Object[ touches + 1 ];
        column[HEADER_COL] = "Touch";
        for (int i = 0; i < touches; i++) {
        	 column[i + 1] = Integer.toString(i);
            }
        data = new Object[LAST_ROW + 1][touches + 1];
        data[X_ROW][HEADER_COL] = "X";
        data[Y_ROW][HEADER_COL] = "Y";
        data[DX_ROW][HEADER_COL] = "dX";
        data[DY_ROW][HEADER_COL] = "dY";
        // fill in data array label & Current array label & column titles
        for (int i = 1; i < column.length ; i++) {
            // Value cells start as a single space rather than null, because getColumnClass calls
            // getClass() on the row 0 value.
            data[X_ROW][ i ] = " ";
 			data[Y_ROW][ i ] = " ";
	  		data[DX_ROW][ i ] = " ";
       		data[DY_ROW][ i ] = " ";
        }
    }

	public void initTable() {
		// The anonymous model reads the current data and column fields on every call rather than
		// copying them.
		chTableModel =
			new AttributiveCellTableModel(data.length, column.length) {
			private static final long serialVersionUID = 1L;
			@Override
            public boolean isCellEditable(int row, int col) {
				return false;
			}
			@Override
            public int getColumnCount() {
				return column.length;
			}
			@Override
            public int getRowCount() {
				return data.length;
			}
			@Override
            public String getColumnName(int col) {
				return (String) column[col];
			}
			@Override
            public Object getValueAt(int row, int col) {
				return data[row][col];
			}
			@SuppressWarnings("unchecked")
			@Override
            public Class getColumnClass(int col) {
				// The class comes from the X row, so a column reports String until a touch stores
				// an Integer there.
				return getValueAt(0, col).getClass();
			}
		};
		chTable = new MultiSpanCellTable(chTableModel) {
			private static final long serialVersionUID = 1L;
			@Override
            protected JTableHeader createDefaultTableHeader() {
				return new GroupableTableHeader(columnModel);
			}
		};
		
		AttributiveCellRenderer renderer = new AttributiveCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		chTable.setDefaultRenderer(Object.class, renderer);
		chTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		chTable.setBackground(Color.white);

        // Removes the previous scroll pane so repeated calls replace the table instead of stacking
        // copies.
        if (tableScrollPane != null) this.tablePanel.remove(tableScrollPane);
        this.tableScrollPane = new JScrollPane(chTable);
        this.tableScrollPane.setOpaque(false);
		this.tablePanel.add(tableScrollPane, BorderLayout.CENTER);
        // Allows about 50 pixels per column and 19 per row, with one extra row for the header; one
        // touch gives 2 columns, 100 x 95.
        Dimension tblSize = new Dimension(column.length * 50, (data.length + 1) * 19);
        this.tableScrollPane.setPreferredSize(tblSize);
	}
	
	/**
	 * Colors the given cells through the model's cell attribute, which must be a ColoredCell or
	 * the cast throws.
	 */
	private void setCellsBackground(AttributiveCellTableModel model, int[] rows, int[] cols, Color color) {
		ColoredCell attrib = (ColoredCell) model.getCellAttribute();
		attrib.setBackground(color, rows, cols);
		}
	
	@Override
	public synchronized void trackpadDataEvent(TrackpadDataEvent evt) 
	{
		// Only event type 0 is processed; other types are ignored.
		if(evt.eventType == 0)
		{
			// All displays share the queue, so events from other sensors are dropped here.
			if (evt.id != sensor.getId()) {
	    		return;
	    	}
	    	TrackPadSensor sens = (TrackPadSensor)sensor;
			int [] dataBuf = evt.dataBuf;
			boolean noTouch = true;
			// Touch slots start at index 2 and take four ints each, each coordinate low byte
			// first; bytes 0x34, 0x12 give 0x1234 = 4660, and slot 1 begins at index 6.
			int offset = 2;
		    ArrayList<Point> points = new ArrayList<Point>();
			for (int i = 0; i < sens.getMaxTouches(); i++) {
				int x, y;
		        x = dataBuf[offset+0] + (dataBuf[offset+1] << 8);
		        y = dataBuf[offset+2] + (dataBuf[offset+3] << 8);
		        points.add(new Point(x, y));
				offset += 4;
				// An X of 0xffff leaves noTouch set and keeps the old table values for that slot,
				// but resets its last position.
				if (x != 0xffff) {
					noTouch = false;
					int col = i + 1;
					this.data[X_ROW][ col ] = new Integer (x);
					this.data[Y_ROW][ col ] = new Integer (y);
					// With last_x 100 and x 130, dX is 30; after a reset to 0 the first delta
					// equals the absolute position.
					this.data[DX_ROW][ col ] = new Integer (x - last_x[i]);
					this.data[DY_ROW][ col ] = new Integer (y - last_y[i]);
					last_x[i]= x;
					last_y[i]= y;
				} else {
					last_x[i]= 0;
					last_y[i]= 0;
					
				}
			}
			// The label keeps the last gesture text when there is no touch and no new gesture.
			if (!noTouch || !evt.getGestureString().equals("No Gesture Detected")) {
				this.gestureLabel.setText(evt.getGestureString());
			}
			// Every slot is logged, including slots whose coordinates were 0xffff.
			HidDataLogger.logData(sens, evt.getGesture(), points);	
		}
	}
	@Override
    public void addNotify() {
		super.addNotify();
		// Listeners are registered only while the panel is displayed and are removed in
		// removeNotify.
		SensorDataQueue.addListener(this);
		TrackpadDataQueue.addListener(this);
	}
	@Override
    public void removeNotify() {
		super.removeNotify();
		SensorDataQueue.removeListener(this);
		TrackpadDataQueue.removeListener(this);
	}
	
	@Override
	public synchronized void trackpadDataUpdate() {
	}
	
	@Override
    public void sensorDataEvent(SensorDataEvent evt) 
	{
		// Type 1 returns at once and any type other than 0 does nothing.
		if(evt.eventType == 1)
		{
			return;
		}
		if(evt.eventType == 0)
		{
			if (evt.id != sensor.getId()) {
	    		return;
	    	}
			// Status comes from dataBuf[3]: bit 0x04 turns the first light goldenrod and bit 0x01
			// turns the second green; clear bits leave them white.
			int status = evt.dataBuf[3];
			Color proxColor = Color.white;
			if ((status & 0x04) != 0) {
				proxColor = ColorMap.goldenrod;
			}
			Color touchColor = Color.white;
			if ((status & 0x01) == 0x01) {
				touchColor = Color.GREEN;
			}
			// The icons are replaced, not recolored; the new labels appear after the validate and
			// repaint queued by sensorDataUpdate.
			ledPanel.removeAll();
			touchLed = new JLabel(new ColorCircleIcon(touchColor, LED_DIAMETER));
		    proxLed = new JLabel(new ColorCircleIcon(proxColor, LED_DIAMETER));
		    ledPanel.add(proxLed);
			ledPanel.add(touchLed);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.ti.msp430.captivate.HidEvents.SensorDataEventListener#sensorDataUpdate()
	 */
	@Override
	public void sensorDataUpdate() {
        // The work is queued on GuiUpdateQueue instead of calling validate and repaint directly
        // from the data listener.
        GuiUpdateQueue.put(new GuiUpdateEvent(new Runnable() {
            public synchronized void run() {
            	TrackPadPositionDisplay.this.validate();
				TrackPadPositionDisplay.this.repaint();
            }}));
	}
	
	@Override
	public void sensorPositionEvent(SensorPositionEvent evt) {	}

	
}

/*
 * Runs a signal-to-noise measurement on one sensor element picked from a table, then shows the
 * touch strength, touch noise, untouched noise and SNR in that element's row. Pressing the button
 * confirms the touch, saves and overrides several tuning parameters, and moves snrState from START
 * to TOUCH_DATA. Element data events for the selected row then fill the touch array, a release
 * dialog switches to UNTOUCH_DATA, and the last untouched sample triggers the calculation. Cancel,
 * the calculation, or leaving the tab each restore the saved parameters and close the optional CSV
 * log. The fields sampleCount, snrState and the saved parameter values are shared across these
 * steps.
 */
package com.ti.msp430.captivate.SNR;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.DesignCenter.DesignCenter;
import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;
import com.ti.msp430.Gui.HtmlLocal;
import com.ti.msp430.Table.table.AttributiveCellRenderer;
import com.ti.msp430.Table.table.AttributiveCellTableModel;
import com.ti.msp430.Table.table.ColoredCell;
import com.ti.msp430.Table.table.GroupableTableHeader;
import com.ti.msp430.Table.table.MultiSpanCellTable;
import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.Sensor;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.Element;
import com.ti.msp430.captivate.DataView.TimeCycle;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataEventListener;
import com.ti.msp430.captivate.Tuning.TuningParam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.JTableHeader;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Listens to its own button for the start action and to element data events for the samples.
 */
public class SnrPanel extends JPanel implements ActionListener, ElementDataEventListener {

    private static final long serialVersionUID = 1L;
    /**
     * Column indices into data and column. The column count is LAST_COL + 1, which is 5.
     */
    private static final int ELEMENT_COL = 0;
    private static final int TOUCH_STRENGTH_COL = ELEMENT_COL + 1;
    private static final int TOUCH_NOISE_COL = ELEMENT_COL + 2;
    private static final int UNTOUCH_NOISE_COL = ELEMENT_COL + 3;
    private static final int SNR_COL = ELEMENT_COL + 4;
    private static final int LAST_COL = SNR_COL;
    /**
     * Indexed by model column, so the order must match the column constants above.
     */
    protected static final String[] columnToolTips = {
        "Select a sensor element for measurement",
        "Magnitude of the difference between the touch and untouched averages",
        "Standard deviation of the touched samples",
        "Standard deviation of the un-touched samples",
        "Signal to Noise Ratio - 20Log(TouchStrength/TouchNoise)"
    };
    private final JEditorPane helpPane;
    private final JPanel leftPanel;         // Left panel which contains the controls
    private final JPanel topPanel;          // Panel that centers and contains several sub panels
    private final JButton goButton;         // Starts SNR Procedure
    private final JSlider progressSlider;   // Provide feedback on sampling progress
    private final JCheckBox filterEnabled; // Filter count beta enable
    private final JCheckBox autoExport; // Automatically write out sample values to log file
    private final JCheckBox appendOverwrite; // Log file options
    private final JSpinner sampleSize; // Number of samples to acquire for Touch and Untouch measurements
    private final JPanel tablePanel;
    // Tables
    private JScrollPane tableScrollPane = null;
    private MultiSpanCellTable chTable;
    private AttributiveCellTableModel chTableModel;
    /**
     * One row per channel and one cell per column. Every cell holds a String that the table model
     * reads directly, so results written here show after a repaint.
     */
    private Object[][] data;
    private Object[] column;
    /**
     * Keyed by the channel name parsed as an integer, so the TreeMap puts the rows in numeric
     * order.
     */
    private TreeMap<Integer, Channel> channels;
    /**
     * Maps a channel number to its table row. Incoming events use it to find out whether they
     * belong to the selected row.
     */
    private TreeMap<Integer, Integer> channelToRowMap;
    /**
     * Set while the table is built. Every sensor-level tuning parameter is read from and written
     * back to this sensor.
     */
    private Sensor sensor;
    private boolean activeState = false;
    /**
     * Taken when sampling starts and written as the TestID on every CSV line of that run.
     */
    private long startTimeStamp;
    /**
     * The next free index in the current phase's sample array. It goes back to 0 between the touch
     * and untouched phases.
     */
    private int sampleCount;
    /**
     * Null whenever no export file is open. The sample writers check it before each write.
     */
    private BufferedWriter snrDataStream = null;
    private String csvPath;

    /**
     * START and COMPLETE both discard incoming samples, because snrAddSample has no case for
     * COMPLETE or CALC.
     */
    public enum SnrState {

        START,
        TOUCH_DATA,
        UNTOUCH_DATA,
        CALC,
        COMPLETE
    };
    private SnrState snrState;
    /**
     * Allocated fresh on each run with the spinner's value as its length.
     */
    private int[] touchSamples; // Array to hold the samples for a touched sensor
    private int[] unTouchSamples; // Array to hold the samples for an untouched sensor
    /**
     * A value of -1 means nothing is saved. deactivate treats a saved inactivity timeout as the
     * sign that a run is in progress.
     */
    private int inactivityTimeoutSave = -1;
    private int countFilterEnableSave = -1;
    private int runtimeRecalibrationEnableSave = -1;
    private int proxThresholdSave = -1;
    private int sensorTimeoutThresholdSave = -1;

    /**
     * Opens an activated link from the help page in the system browser, or shows a warning when
     * the platform cannot browse.
     */
    class ActivatedHyperlinkListener implements HyperlinkListener {

        JEditorPane editorPane;

        public ActivatedHyperlinkListener(JEditorPane ep) {
            editorPane = ep;
        }

        @Override
        public void hyperlinkUpdate(HyperlinkEvent e) {
            HyperlinkEvent.EventType type = e.getEventType();
            final URL url = e.getURL();
            if (type == HyperlinkEvent.EventType.ENTERED) {
                // Nothing here yet
            } else if (type == HyperlinkEvent.EventType.ACTIVATED) {
                // Desktop support varies by platform, so it is checked before getDesktop is
                // called.
                if (Desktop.isDesktopSupported()) {
                    Desktop d = Desktop.getDesktop();
                    try {
                        d.browse(url.toURI());
                    } catch (Exception ex) {
                        // A link that cannot be opened is only logged; the help pane stays as it
                        // is.
                        Logger.getLogger(ActivatedHyperlinkListener.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    JOptionPane.showMessageDialog(null, "Java is not able to launch links on your computer.", "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Constructor
     */
    public SnrPanel(Collection<Channel> channels) {
        // Computed first because the CSV tooltips below embed this path.
        csvPath = CdcDesignCenter.instance().getProjectPath() + File.separator
                + "snrData.csv";
        snrState = SnrState.START;
        JPanel options;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        topPanel = new JPanel();
        this.add(topPanel, BorderLayout.CENTER);
        // Set up the left panel, which contains the options, element table and controls
        leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        options = new JPanel();
        options.setBorder(BorderFactory.createTitledBorder("Options"));
        options.setLayout(new BoxLayout(options, BoxLayout.X_AXIS));
        leftPanel.add(options);
        // controls column 1
        JPanel controlCol = new JPanel();
        controlCol.setLayout(new BoxLayout(controlCol, BoxLayout.Y_AXIS));
        options.add(controlCol);
        // controls column 2
        JPanel rightCol = new JPanel();
        rightCol.setLayout(new BoxLayout(rightCol, BoxLayout.Y_AXIS));
        options.add(Box.createHorizontalGlue());
        options.add(rightCol);
        JPanel filter = new JPanel();
        filter.setLayout(new BoxLayout(filter, BoxLayout.X_AXIS));
        controlCol.add(filter);
        filter.add(new JLabel("Filtering Enabled"));
        filter.setToolTipText("When checked, the Filter Count Beta settings are applied.");
        filterEnabled = new JCheckBox();
        filterEnabled.setSelected(false);
        filter.add(Box.createHorizontalGlue());
        filter.add(filterEnabled);
        JPanel samplesPanel = new JPanel();
        samplesPanel.setLayout(new BoxLayout(samplesPanel, BoxLayout.X_AXIS));
        controlCol.add(samplesPanel);
        samplesPanel.add(new JLabel("Sample Size"));
        samplesPanel.setToolTipText("Number of samples to take for the touch and untouched states");
        // The spinner allows 1 to 8000 samples per phase, starting at 1000, with a step of 1.
        sampleSize = new JSpinner(new SpinnerNumberModel(1000, 1, 8000, 1));
        // Caps the spinner's width so the BoxLayout row does not stretch it.
        sampleSize.setMaximumSize(new Dimension(20, 30));
        samplesPanel.add(Box.createHorizontalGlue());
        samplesPanel.add(sampleSize);
        JPanel csvPanel = new JPanel();
        csvPanel.setLayout(new BoxLayout(csvPanel, BoxLayout.X_AXIS));
        rightCol.add(csvPanel);
        csvPanel.add(new JLabel("Export to CSV"));
        csvPanel.setToolTipText("Save measurement data to " + csvPath);
        autoExport = new JCheckBox();
        autoExport.setSelected(false);
        csvPanel.add(Box.createHorizontalGlue());
        csvPanel.add(autoExport);
        JPanel csvOverwritePanel = new JPanel();
        csvOverwritePanel.setLayout(new BoxLayout(csvOverwritePanel, BoxLayout.X_AXIS));
        rightCol.add(csvOverwritePanel);
        csvOverwritePanel.add(new JLabel("Overwrite CSV"));
        csvOverwritePanel.setToolTipText("Overwrite or append data in " + csvPath);
        appendOverwrite = new JCheckBox();
        appendOverwrite.setSelected(false);
        csvOverwritePanel.add(Box.createHorizontalGlue());
        csvOverwritePanel.add(appendOverwrite);
        tablePanel = new JPanel();
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
        leftPanel.add(tablePanel);
        // The slider's maximum starts at the default sample count. snrRestart sets it again from
        // the spinner on each run.
        Integer val = (Integer) (sampleSize.getValue());
        // The slider only shows progress: both mouse handlers are emptied, so it only moves
        // through setValue.
        progressSlider = new JSlider(JSlider.HORIZONTAL, 0, val.intValue(), 0) {

            private static final long serialVersionUID = 1L;

            // disable mouse events. Slider is thus read-only
            @Override
            protected void processMouseMotionEvent(MouseEvent e) {
            }

            @Override
            protected void processMouseEvent(MouseEvent e) {
            }
        };
        JPanel sliderPanel = new JPanel();
        sliderPanel.add(progressSlider, BorderLayout.CENTER);
        sliderPanel.setBorder(BorderFactory.createTitledBorder("Sampling Progress"));
        leftPanel.add(sliderPanel);

        JPanel goPanel = new JPanel();
        goButton = new JButton("Measure SNR");
        // actionPerformed checks that the source is this button before it starts a run.
        goButton.addActionListener(this);
        goButton.setToolTipText("Start SNR measurement for selected element");
        goPanel.add(goButton, BorderLayout.CENTER);
        leftPanel.add(goPanel);

        leftPanel.add(Box.createVerticalGlue());

        helpPane = new JEditorPane();
        helpPane.setBorder(BorderFactory.createTitledBorder("Instructions"));
        helpPane.setEditorKit(new HTMLEditorKit());
        helpPane.setEditable(false);
        // Listen for link events
        ActivatedHyperlinkListener hyperListener = new ActivatedHyperlinkListener(helpPane);
        helpPane.addHyperlinkListener(hyperListener);
        JScrollPane helpScroll = new JScrollPane(helpPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The help view gets both a minimum and a preferred size, so the split pane cannot squeeze
        // it below 400 by 380.
        Dimension helpScrollSize = new Dimension(400, 380);
        helpScroll.setMinimumSize(helpScrollSize);
        helpScroll.setPreferredSize(helpScrollSize);
        JSplitPane topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, helpScroll);
        // A weight of 0.5 shares any extra width equally between the controls and the help pane.
        topSplitPane.setResizeWeight(0.5);
        topPanel.add(topSplitPane, BorderLayout.CENTER);

        // data and column must exist before initTable builds a model over them. The help text is
        // loaded last.
        setTableData(channels);
        initTable();
        showHelp(getHelpHtml());
    }

    private void setCellsBackground(AttributiveCellTableModel tableModel, int[] rowList, int[] colList, Color color) {
        ColoredCell cellAtt = (ColoredCell) tableModel.getCellAttribute();
        cellAtt.setBackground(color, rowList, colList);
    }

    /**
     * Builds a fresh model and table over data and column. It replaces any earlier scroll pane, so
     * initDisplay can call it again after the channels change.
     */
    public void initTable() {
        // The sizes passed here are overridden: the row and column counts come from data and
        // column each time they are asked for.
        chTableModel = new AttributiveCellTableModel(data.length, column.length) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int col) {
                // Users cannot edit any cell; only snrCalc changes values, through data.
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

            // Every cell holds a String, so row 0 stands for the type of its whole column.
            @Override
            public Class getColumnClass(int c) {
                return getValueAt(0, c).getClass();
            }
        };
        chTable = new MultiSpanCellTable(chTableModel) {

            private static final long serialVersionUID = 1L;

            // per column header tooltip
            @Override
            protected JTableHeader createDefaultTableHeader() {
                // The tooltip is looked up by model index, so it stays right even if the columns
                // are reordered in the view.
                return new GroupableTableHeader(columnModel) {

                    @Override
                    public String getToolTipText(MouseEvent e) {
                        Point p = e.getPoint();
                        int colView = columnModel.getColumnIndexAtX(p.x);
                        int realIndex = columnModel.getColumn(colView).getModelIndex();
                        return columnToolTips[realIndex];
                    }
                };
            }
        };
        AttributiveCellRenderer renderer = new AttributiveCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        // One centered renderer serves every cell, because all columns report String, which falls
        // back to the Object renderer.
        chTable.setDefaultRenderer(Object.class, renderer);
        // Only one row can be selected, because samples are taken only for the selected row.
        chTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        chTable.setBackground(Color.white);
        // On a rebuild the old scroll pane is removed first, so the panel holds only one table.
        if (tableScrollPane != null) {
            tablePanel.remove(tableScrollPane);
        }
        tableScrollPane = new JScrollPane(chTable);
        tablePanel.add(tableScrollPane);
        Dimension d = tableScrollPane.getPreferredSize();
        // Fixes the table area at 400 by 170, for both its preferred and maximum size.
        d.width = 400;
        d.height = 170;
        tableScrollPane.setPreferredSize(d);
        tableScrollPane.setMaximumSize(d);
        // Nothing is selected on a new table, so toggling cell (0,0) selects the first row as the
        // default target.
        chTable.changeSelection(0, 0, true, false);
    }

    private void setTableData(Collection<Channel> channels) {
        // columns
        this.channels = new TreeMap<Integer, Channel>();
        for (Channel ch : channels) {
            // Each channel name must parse as an integer, or parseInt throws. Channels with the
            // same number keep only the last one put, so each number gets one row.
            this.channels.put(Integer.parseInt(ch.getName()), ch);
        }
        final int COLS = LAST_COL + 1;
        column = new Object[COLS];
        column[ELEMENT_COL] = "Element";
        column[TOUCH_STRENGTH_COL] = "Touch Strength";
        column[TOUCH_NOISE_COL] = "Touch Noise";
        column[UNTOUCH_NOISE_COL] = "Untouched Noise";
        column[SNR_COL] = "SNR";
        // rows
        data = new Object[this.channels.size()][COLS];
        int row = 0;
        channelToRowMap = new TreeMap<Integer, Integer>();
        for (Channel ch : this.channels.values()) {
            // Overwritten on each pass, so the field ends up as the sensor of the last channel in
            // numeric order.
            sensor = ch.getElement().getSensor();
            channelToRowMap.put(Integer.parseInt(ch.getName()), row);

            int col = 0;
            Element e = ch.getElement();
            data[row][col++] = e.getName();
            // The result columns hold a space until a measurement fills them in.
            data[row][col++] = " ";
            data[row][col++] = " ";
            data[row][col++] = " ";
            data[row][col++] = " ";
            row++;
        }
    }

    /**
     * Rebuilds the rows and table for a new channel set. validate lays out the new scroll pane and
     * repaint shows it.
     */
    public void initDisplay(Collection<Channel> channels) {
        setTableData(channels);
        initTable();
        validate();
        repaint();
    }

    /**
     * Returns a string containing the designers description of the page's
     * content, read from the designers SNR.html file
     *
     * @return The SNR.html file as a string with embedded paths updated to
     * the directory containing the file
     */
    public String getHelpHtml() {
        // The help page is SNR.html in the sensor directory.
        String helpPath = CdcDesignCenter.cdcinstance().getSensorDir() + "/SNR.html";
        String fStr = null;

        if (helpPath != null) {
            File htmlFile = new File(helpPath);
            // The file is read first, then its embedded paths are rewritten against the folder
            // that holds the file.
            fStr = HtmlLocal.processFile(htmlFile);
            String fileLocation = htmlFile.getParentFile().getAbsolutePath();
            // The regex matches a single backslash, so a Windows folder path is passed on with
            // forward slashes only.
            fileLocation = fileLocation.replaceAll("\\\\", "/");
            fStr = HtmlLocal.updateEmbeddedPaths(fStr, fileLocation);
        }

        return fStr;
    }

    /**
     * Display the designers description and procedural guide for this tab
     *
     * @param fStr The designers HTML description / procedural guide to display
     */
    public void showHelp(final String fStr) {
        // The text is set through a GuiUpdateEvent on the GuiUpdateQueue rather than right here.
        // Moving the caret to 0 scrolls the page back to the top.
        GuiUpdateQueue.put(
                new GuiUpdateEvent(
                new Runnable() {

                    @Override
                    public synchronized void run() {
                        helpPane.setText(fStr);
                        helpPane.setCaretPosition(0);
                        repaint();
                    }
                }));
    }

    /**
     * Only toggles the button. A run already in progress carries on regardless of the new state.
     */
    public void activate(boolean isActive) {
        activeState = isActive;
        // Reset the Go Button
        goButton.setEnabled(activeState);
    }

    /**
     * Only does the cleanup when a saved timeout shows that updateTuningParams ran and its values
     * were not yet restored.
     */
    public void deactivate() {
        activeState = false;
        // Leaving the tab during a run ends it as Cancel does and restores the saved tuning
        // parameters, so the device does not keep the measurement settings.
        if (inactivityTimeoutSave != -1) {
            progressSlider.setValue(0);
            sampleCount = 0;
            snrState = SnrState.START;
            resetTuningParams();
            closeCsvFile();
            setInputEnabled(true);
        }
        goButton.setEnabled(false);
    }

    private void openCsvFile() {
        // append to an existing file unless overwrite is selected
        boolean appending = !appendOverwrite.isSelected();
        if (!new File(csvPath).exists()) {
            appending = false;
        }
        try {
            // If the FileWriter cannot be created, the field keeps its earlier value, which is
            // null after a close, so no samples are exported.
            snrDataStream = new BufferedWriter(new FileWriter(csvPath, appending));
            // write CSV column headers if (re)writing a new file
            if (!appending) {
                // The header's seven fields match the order of the format used for each sample in
                // snrAddSample.
                snrDataStream.write("TestID,Sample,Sensor,Element,Count,Touched,Filtering Enabled");
                snrDataStream.newLine();
                snrDataStream.flush();
            }
        } catch (IOException ex) {
            Logger.getLogger(SnrPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Safe to call more than once; it does nothing while the field is null.
     */
    private void closeCsvFile() {
        if (snrDataStream != null) {
            try {
                // The field is set to null only after a successful close, so a null field means no
                // file is open. The file is closed even when the flush fails.
                try {
                    snrDataStream.flush();
                } finally {
                    snrDataStream.close();
                }
                snrDataStream = null;
            } catch (IOException ex) {
                Logger.getLogger(SnrPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Saves each parameter's current value before overriding it and calls writeValue after each
     * change. resetTuningParams undoes these five in the same order.
     */
    private void updateTuningParams() {
        TuningParam param;
        param = Controller.instance().getParameter("Inactivity_Timeout");
        // This saved value also marks the run as active for deactivate.
        inactivityTimeoutSave = param.getCurrVal();
        param.setCurrVal(8000);
        param.writeValue();

        param = sensor.getParameter("Count_Filter_Enable");
        countFilterEnableSave = param.getCurrVal();
        // Count filtering follows the Filtering Enabled box as it stood when the run started.
        param.setCurrVal(filterEnabled.isSelected() ? 1 : 0);
        param.writeValue();

        param = sensor.getParameter("Runtime_Recalibration_Enable");
        runtimeRecalibrationEnableSave = param.getCurrVal();
        param.setCurrVal(0);
        param.writeValue();

        param = sensor.getParameter("Prox_Threshold");
        proxThresholdSave = param.getCurrVal();
        param.setCurrVal(1);
        param.writeValue();

        param = sensor.getParameter("Sensor_Timeout_Threshold");
        sensorTimeoutThresholdSave = param.getCurrVal();
        param.setCurrVal(0xffff);
        param.writeValue();
    }

    /**
     * Must only run after updateTuningParams. Otherwise it would write the -1 markers to the
     * device.
     */
    private void resetTuningParams() {
        TuningParam param;
        param = Controller.instance().getParameter("Inactivity_Timeout");
        param.setCurrVal(inactivityTimeoutSave);
        param.writeValue();

        param = sensor.getParameter("Count_Filter_Enable");
        param.setCurrVal(countFilterEnableSave);
        param.writeValue();

        param = sensor.getParameter("Runtime_Recalibration_Enable");
        param.setCurrVal(runtimeRecalibrationEnableSave);
        param.writeValue();

        param = sensor.getParameter("Prox_Threshold");
        param.setCurrVal(proxThresholdSave);
        param.writeValue();

        param = sensor.getParameter("Sensor_Timeout_Threshold");
        param.setCurrVal(sensorTimeoutThresholdSave);
        param.writeValue();

        // Clearing the markers stops deactivate from restoring a second time after Cancel or a
        // finished calculation.
        inactivityTimeoutSave = -1;
        countFilterEnableSave = -1;
        runtimeRecalibrationEnableSave = -1;
        proxThresholdSave = -1;
        sensorTimeoutThresholdSave = -1;
    }

    /**
     * The spinner is disabled too, so the sample count cannot change during a run and keeps
     * matching the array lengths.
     */
    private void setInputEnabled(boolean enabled) {
        chTable.setEnabled(enabled);
        goButton.setEnabled(enabled);
        filterEnabled.setEnabled(enabled);
        autoExport.setEnabled(enabled);
        appendOverwrite.setEnabled(enabled);
        sampleSize.setEnabled(enabled);
    }

    /**
     * Start SNR calculation
     */
    private void snrRestart() {

        // snrState goes back to START at once, so samples arriving while the dialog is open are
        // dropped.
        StaticInfo.debug("SNR calculation start", 0);
        snrState = SnrState.START;
        Object[] options = {"OK", "Cancel"};
        // The option dialog blocks until the user answers.
        int n = JOptionPane.showOptionDialog(DesignCenter.getFrame(),
                "Touch the element under test. Press OK and continue pressing the element.\n" +
                "Press Cancel to abort SNR calculation",
                null,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                options,
                options[0]);
        // 0 is the index of "OK" in options; Cancel and closing the dialog abort
        if (n != 0) {
            // On abort nothing has been disabled, opened or saved yet, so there is nothing to
            // undo.
            StaticInfo.debug("SNR calculation aborted", 0);
            return;
        }
        // Disable table and buttons while running
        setInputEnabled(false);
        // The CSV file is opened only when Export was ticked; otherwise snrDataStream stays null
        // for the whole run.
        if (autoExport.isSelected()) {
            openCsvFile();
        }
        // update tuning params
        updateTuningParams();

        // Configure the slider
        Integer val = (Integer) (sampleSize.getValue());
        // With 1000 samples the slider runs from 0 to 1000 in each phase and is reset for the
        // untouched phase by the new sample indices.
        progressSlider.setMaximum(val);
        progressSlider.setValue(0);
        // Allocate the sample arrays
        touchSamples = new int[val];
        // Both arrays have the same length, which snrCalc relies on.
        unTouchSamples = new int[val];
        // Reset sample acquisition flag
        sampleCount = 0;
        // start sample accumulation
        startTimeStamp = System.currentTimeMillis();
        // Set last, so no sample is stored until the arrays and counters are ready.
        snrState = SnrState.TOUCH_DATA;
    }

    /**
     * Computes touch strength, touch and untouched noise and SNR for the
     * selected row, then restores the tuning parameters
     */
    private void snrCalc() {
        // The period is also the sample count used as the divisor for the averages and the
        // variances.
        int period = touchSamples.length; // they should be the same
        int touchSum = 0;
        int untouchSum = 0;
        for (int i = 0; i < period; i++) {
            touchSum += touchSamples[i];
            untouchSum += unTouchSamples[i];
        }
        // Exact averages: samples 10 and 11 give 10.5.
        double touchAvg = (double) touchSum / period;
        // Sums are whole counts; the division is done in double.
        double untouchAvg = (double) untouchSum / period;

        // Example: a touch average of 900 and an untouched average of 1000 give a strength of 100,
        // whichever of the two is larger.
        double strength = Math.abs(touchAvg -
                untouchAvg);
        double touchVarianceSum = 0;
        double untouchVarianceSum = 0;
        for (int i = 0; i < period; i++) {
            touchVarianceSum += Math.pow(touchSamples[i] - touchAvg, 2);
            untouchVarianceSum += Math.pow(unTouchSamples[i] - untouchAvg, 2);
        }
        // Noise is the population standard deviation (divided by the sample count, not count minus
        // one), taken around the exact average.
        double touchNoise = Math.sqrt(touchVarianceSum / period);
        // Example: touched samples 10 and 12 average 11, with squared deviations of 1 and 1, so
        // the noise is sqrt(2/2) = 1.
        double untouchNoise = Math.sqrt(untouchVarianceSum / period);

        // Example: a strength of 100 and a touch noise of 2 give 20 * log10(50), which is about
        // 33.98 dB.
        double snr = 20 * Math.log10(strength / touchNoise);
        // The table is disabled during the run, so the selected row is still the one that was
        // measured.
        int row = chTable.getSelectedRow();
        // Results are stored as text with two decimals, so the String column type holds.
        data[row][TOUCH_STRENGTH_COL] = String.format("%.2f", strength);
        data[row][TOUCH_NOISE_COL] = String.format("%.2f", touchNoise);
        data[row][UNTOUCH_NOISE_COL] = String.format("%.2f", untouchNoise);
        data[row][SNR_COL] = String.format("%.2f", snr);
        // Parameters are restored before the log is closed and the inputs are enabled again.
        resetTuningParams();
        sampleCount = 0;

        closeCsvFile();
        // COMPLETE has no case in snrAddSample, so later events are ignored until the next run.
        snrState = SnrState.COMPLETE;
        progressSlider.setValue(0);

        // reenable the table
        setInputEnabled(true);
        repaint();
        StaticInfo.debug("SNR calculation complete", 0);
    }

    /**
     * The JDialog is not modal, so this returns at once. Touch samples that keep arriving are
     * discarded because sampleCount already equals the sample size.
     */
    private void askUserToStopTouchingDialog() {
        String title = "";
        final JDialog dialog = new JDialog(DesignCenter.getFrame(), title);

        final JOptionPane optionPane = new JOptionPane(
                "Release the element under test. Press OK to continue.\n" +
                "Press Cancel to abort SNR calculation",
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);

        optionPane.addPropertyChangeListener(
                new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent e) {
                        String prop = e.getPropertyName();

                        // The option pane sets VALUE_PROPERTY when a button is pressed or when
                        // setValue is called from the close handler below.
                        if (prop.equals(JOptionPane.VALUE_PROPERTY)) {
                            // A run that was ended meanwhile (the tab was left) takes neither
                            // choice.
                            int value = snrState == SnrState.TOUCH_DATA
                                    ? ((Integer) e.getNewValue()).intValue() : JOptionPane.CLOSED_OPTION;

                            // OK starts the untouched phase at index 0, and the slider restarts
                            // from there.
                            if (value == JOptionPane.OK_OPTION) {
                                sampleCount = 0;
                                snrState = SnrState.UNTOUCH_DATA;
                            } else if (value == JOptionPane.CANCEL_OPTION) {
                                // Cancel undoes the whole run: progress, state, tuning parameters,
                                // log file and input locks.
                                progressSlider.setValue(0);
                                sampleCount = 0;
                                snrState = SnrState.START;
                                resetTuningParams();
                                closeCsvFile();
                                setInputEnabled(true);
                            }
                            // Disposed on every outcome, including the CLOSED_OPTION case where
                            // the run had already ended.
                            dialog.dispose();
                        }
                    }
                });

        dialog.setContentPane(optionPane);
        // Closing the dialog's window counts as Cancel.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // Setting the value fires the property listener above, so a closed window runs the
                // same Cancel branch.
                optionPane.setValue(JOptionPane.CANCEL_OPTION);
            }
        });
        dialog.pack();
        // The dialog is centred over this panel.
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Stores one sample into the array for the current phase, logs it if export is on, and moves
     * to the next phase when the array is full.
     */
    private void snrAddSample(Element e, int sample, boolean touched) {
        try {
            switch (snrState) {
                case START:
                    break; // discard
                case TOUCH_DATA:
                    // Example: with 1000 samples per phase, only touched samples are kept, and
                    // those after the 1000th are skipped until the release dialog is answered.
                    if (!touched || sampleCount >= ((Integer) (sampleSize.getValue())).intValue()) {
                        break;  // skip if not touched or touch samples are complete
                    }
                    // Post-increment: the sample goes into the old index, and the count becomes
                    // the number stored so far.
                    touchSamples[sampleCount++] = sample;
                    progressSlider.setValue(sampleCount);
                    // The stream is null unless Export to CSV was ticked when the run started, or
                    // if opening the file or a write failed; then no sample is written.
                    if (snrDataStream != null) {
                        // use the start time as the TestId
                        snrDataStream.write(String.format("%d,%d,%s,%s,%d,%b,%b",
                                startTimeStamp, sampleCount, sensor.getName(), e.getName(), sample, touched, filterEnabled.isSelected()));
                        // Each line is flushed, so the file holds every sample even if the run is
                        // cut short.
                        snrDataStream.newLine();
                        snrDataStream.flush();
                    }
                    // Equality is reached only once per phase, so the release dialog is opened
                    // only once.
                    if (sampleCount == ((Integer) (sampleSize.getValue())).intValue()) {
                        // touch data is complete. Alert the operator to stop touching and continue data collection
                        askUserToStopTouchingDialog();
                    }
                    break;
                case UNTOUCH_DATA:
                    // In this phase touched samples are skipped, so a finger still on the element
                    // delays the untouched data.
                    if (touched || sampleCount >= ((Integer) (sampleSize.getValue())).intValue()) {
                        break;  // skip if touched or untouched samples are complete
                    }
                    // Fills the same indices that the touch phase used, pairing the two arrays
                    // index by index in snrCalc.
                    unTouchSamples[sampleCount++] = sample;
                    progressSlider.setValue(sampleCount);
                    if (snrDataStream != null) {
                        // use the start time as the TestId
                        snrDataStream.write(String.format("%d,%d,%s,%s,%d,%b,%b",
                                startTimeStamp, sampleCount, sensor.getName(), e.getName(), sample, touched, filterEnabled.isSelected()));
                        snrDataStream.newLine();
                        snrDataStream.flush();
                    }
                    if (sampleCount == ((Integer) (sampleSize.getValue())).intValue()) {
                        // untouch data is complete.
                        sampleCount = 0;
                        // CALC stops further samples while snrCalc runs; snrCalc ends by setting
                        // COMPLETE.
                        snrState = SnrState.CALC;
                        // perform SNR calculation
                        snrCalc();
                    }
                    break;
            }
        } catch (IOException ex) {
            Logger.getLogger(SnrPanel.class.getName()).log(Level.SEVERE, null, ex);
            // Export ends with the failed write; the sample is taken again without it, so the run
            // still reaches the release dialog or the calculation.
            closeCsvFile();
            // If the close itself threw, closeCsvFile leaves the field set. Clearing it here stops
            // any further writes.
            snrDataStream = null;
            // The failed write comes before the completion check. Decrementing lets the next
            // sample overwrite that slot and then reach the check.
            sampleCount--;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the Measure SNR button is wired to this listener.
        if (e.getSource() == goButton) {
            snrRestart();
        }
    }

    @Override
    public synchronized void elementDataEvent(ElementDataEvent e) {
        // Events of any type other than 0 are ignored.
        if (e.eventType != 0) {
            return;
        }
        // Resolves the sensor and time cycle, then the element, to a channel. A missing link at
        // any step drops the event.
        TimeCycle timeCycle = Controller.instance().getTimeCycleBySensorIndex(e.sensorId,
                e.timeCycleId);
        if (timeCycle == null) {
            return;
        }
        Channel ch = timeCycle.getChannelByIndex(e.elementId);
        if (ch == null) {
            return;
        }
        // The channel name is parsed the same way as in setTableData, so it matches the keys of
        // channelToRowMap.
        int channelId = Integer.parseInt(ch.getName());

        // A channel with no row in the table is ignored.
        Integer rowIndex = channelToRowMap.get(channelId);
        if (rowIndex == null) {
            return;
        }

        // we are only interested in the selected row
        if (rowIndex != chTable.getSelectedRow()) {
            return;
        }
        // Dispatch the event to the selected channel
        snrAddSample(ch.getElement(), e.count, e.touchState);
    }

    /**
     * Samples update the slider directly when they arrive, so this only queues a repaint through
     * GuiUpdateQueue.
     */
    @Override
    public synchronized void elementDataUpdate() {
        // slider values are updated each iteration. just need to trigger repaint
        GuiUpdateQueue.put(
                new GuiUpdateEvent(
                new Runnable() {

                    @Override
                    public synchronized void run() {
                        repaint();
                    }
                }));
    }
}

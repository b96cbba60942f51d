package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.ColorMap;
import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;
import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.TimeCycle;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataEventListener;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ChannelBarPlotter extends GenericPlotter implements ElementDataEventListener {

    private static final long serialVersionUID = 1L;

    private TreeMap<Integer, Channel> channels;
    private TreeMap<Integer, Integer> channelIdToXpos;

    private PlotPoint[][] lastPt = null; /* used for deleting last one */

    /**
     * This constructor does not install the channel bottom scale or the id map. chgConfiguration
     * and setXScaleTicks then need the other constructor's setup.
     */
    public ChannelBarPlotter(String propsFile, int pointsPersist) {
    super(propsFile, pointsPersist);
    }

    /** user not required to give number of channels */
    public ChannelBarPlotter(String propsFile) {
        super(propsFile);
        plotter.replaceBottomScale(new ChannelPlotBottomScale());
        channelIdToXpos = new TreeMap<Integer, Integer>();
    }

    @Override
    public void init(boolean top, boolean left, boolean bottom) {
        super.init(top, left, bottom);
    }


    public void chgGridDisplay() {
        String vDisplay = plotterProp.getProperty("vert_data_grid");
        String hDisplay = plotterProp.getProperty("horiz_data_grid");

        // Set default values
        if (vDisplay == null || vDisplay.equals("")) {
            setVerticalGrid(false);
        }
        if (hDisplay == null || hDisplay.equals("")) {
            setHorizontalGrid(true);
        }
    }

    void setManMinMaxY(double yMin, double yMax) {
        plotter.setManMinMaxY(yMin, yMax);
        plotter.setYTop(yMax);
    }


    /**
     * This sets
     * 1. number of channels, (depends on channel configuration)
     * 2. X max, X min, End points, drawing style ...
     */
    public void chgConfiguration(Collection<Channel> channelList) {

        channelIdToXpos = new TreeMap<Integer, Integer>();
        channels = new TreeMap<Integer, Channel>();
        for (Channel ch : channelList) {
            // Channel names must parse as integers, or a NumberFormatException is thrown. The
            // TreeMap then orders channels numerically, which fixes their x positions.
            Integer i = Integer.parseInt(ch.getName());
            channels.put(i, ch);
        }
        plotter.setViewPortSize(new Dimension(700, 100));
        plotter.setXLabel("");

        // At least 6 data sets are reserved, so a plot with few channels still keeps a minimum
        // width.
        int numChannels = Math.max(channelList.size(), 6);
        plotter.setNumSets(numChannels);
        setMeasureActive(true);

        // Create a temporary array for tracking traces
        int maxSets = plotter.getNumSets();
        // This is indexed by [dataSet][x position], so both the signal's data set index and the x
        // position must be below maxSets. Adding the GRID signal raises the data set count, which
        // can overrun this array.
        lastPt = new PlotPoint[maxSets][maxSets]; // used for deleting old points

        plotter.setBars(0.75, 0);


        addSignal("Count", "", ColorMap.blue, true);
        addSignal("Lta", "", ColorMap.black, true);
        addSignal("Prox Threshold", "", ColorMap.goldenrod, true);
        addSignal("Touch Threshold", "", ColorMap.green, true);
        addSignal("Delta", "", ColorMap.red, true);

        setSignalStyle("Touch Threshold", Plot.Style.TOP_LINE_BAR, false, Plot.Marks.VARIOUS, false);
        setSignalStyle("Prox Threshold", Plot.Style.TOP_LINE_BAR, false, Plot.Marks.VARIOUS, false);
        setSignalStyle("Lta", Plot.Style.TOP_LINE_BAR, false, Plot.Marks.VARIOUS, false);
        setSignalStyle("Count", Plot.Style.NO_FILL_BAR, false, Plot.Marks.NONE, false);
        setSignalStyle("Delta", Plot.Style.BAR, false, Plot.Marks.NONE, false);

        plotter.setZeroMin(-1, 0);

        // Without a saved range type, a fixed 0 to 1000 range is used. Otherwise the stored range
        // setting and limits are applied.
        if (plotterProp.getProperty("yrangetype") == null) {
        setRangeType(false, false);
            setYRange(0, 1000);
        } else {
            setRangeType(false, getYRangeType());
            setYRange(getYMin(), getYMax());
        }
        // One unit of margin is left on each side. For example, 4 channels give an x range of -1
        // to 5.
        setXRange(-1, channelList.size() + 1);

        plotter.setLeftScaleFormat("NORMAL");
        setXScaleTicks();
        chgGridDisplay();

        // clean all of the old data
        eraseAllTraces();

        // Draw a row of grid points at each position and a quarter step to either side
        addSignal("GRID", "", ColorMap.black, false);
        setSignalStyle("GRID", Plot.Style.POINT, false, Plot.Marks.NONE, false);
        int pDataSet = legend.getSignal("GRID").getDataSet();

        // This loops to maxSets inclusive, giving maxSets+1 positions with three grid points each.
        // For example, 6 sets give 21 points at y 100.
        for (int i = 0; i < maxSets + 1; i++) {
            PlotPoint newPt = new PlotPoint(i, 100, false, null, "GRID");
            plotter.addPoint(pDataSet, newPt, false);

            newPt = new PlotPoint(i - 0.25, 100, false, null, "GRID");
            plotter.addPoint(pDataSet, newPt, false);

            newPt = new PlotPoint(i + 0.25, 100, false, null, "GRID");
            plotter.addPoint(pDataSet, newPt, false);
        }

       // To refresh layout
        validate();
        fullZoomOut(false);
    }

    void addSignal(String name, String alias, Color color, boolean showInLegend) {

        boolean checked = true;
        // A stored property of "on" keeps the signal checked, and any other stored value unchecks
        // it. A missing property defaults to checked.
        String userDef = plotterProp.getProperty(name);
        if (userDef != null) {
            checked = userDef.equals("on");
        }

        plotterProp.put("Signal.alias." + name, alias);

        // Only add it if it's not already been added to the legend by default
        if (legend.getSignal(name) == null) {
            addSignal(name, showInLegend, 0, color);
        }
        getLegend().setCheckState(name, checked);
    }


    void setSignalStyle(String name, Plot.Style style, boolean isPoly, Plot.Marks mark, boolean negatives) {
        plotter.setDrawStyle(legend.getSignal(name).getDataSet(), style, isPoly, mark, negatives);
    }

    // Setup user specified text format instead of axis values
    void setXScaleTicks() {
        plotter.setBottomScaleFormat("USER_TEXT");

        int maxSets = plotter.getNumSets();
        String[] xValues = new String[maxSets];
        // Slots beyond the channel count get blank labels, so padded positions show no number.
        for (int i=0; i < maxSets; i++) {
            xValues[i] = "";
        }

        int channelNum = 0;
        for (Integer i : channels.keySet())
        {
            xValues[channelNum] = i.toString();
            // X positions are assigned in ascending channel number: for example, channels 3, 7 and
            // 12 map to 0, 1 and 2. elementDataEvent drops channels that are not in this map.
            channelIdToXpos.put(i, channelNum);
            ++channelNum;
        }

        plotter.setBottomScaleTextScaleValues(xValues);
        ChannelPlotBottomScale s = (ChannelPlotBottomScale) plotter.getBottomScale();
        s.setLedLights(maxSets);
        s.setElementNameToolTips(this.channels.values());
    }

    public void addPoint(String name, int xPos, double yPos) {

        int dataSet = legend.getSignal(name).getDataSet();
        // Get the next point to be plotted
        PlotPoint newPt = new PlotPoint(xPos, yPos, false, null, name);


        // If this isn't the first point, delete the old one (and fill in the gap left)
        // Each signal keeps only one point per x position. The previous point is erased before the
        // new one is drawn, so the bar updates in place.
        if (lastPt[dataSet][xPos] != null) {
            plotter.erasePoint(dataSet, lastPt[dataSet][xPos].getXValue(), lastPt[dataSet][xPos].getYValue());
        }
        plotter.addPoint(dataSet, newPt, false);

        // Zoom out the scale (if necessary)
        if (getYRangeType() == true) {
            // With auto range on, the view zooms out once the value plus 1% exceeds the top. For
            // example, 995 needs a top of at least 1004.95.
            if ((yPos + yPos * 0.01) > plotter.getYTop()) {
                fullZoomOut(false);
            }
        }

        lastPt[dataSet][xPos] = newPt;
    }

    public void addAdditionalInfo(int channelId, boolean touch, boolean prox) {
        ChannelPlotBottomScale s = (ChannelPlotBottomScale) plotter.getBottomScale();
        s.addData(channelId, touch, prox);
    }

    /**
     * Creates a bar chart for a set of channels
     * also set up Y range max/min value, data grid, channel association
     *
     * @param jpanel   A valid JPanel to add this window to
     * @param channels The channels to plot
     */
    public static ChannelBarPlotter displayChannelPlot(javax.swing.JPanel jpanel, Collection<Channel> channels, String propsFile) {

        // Create a plot screen for this channel
        ChannelBarPlotter dpPlot = new ChannelBarPlotter(propsFile);
        dpPlot.init(true, false, true);
        dpPlot.setCurrentTitle("Channel Data");

        // Assign members for this channel to this plot screen
        dpPlot.chgConfiguration(channels);
        dpPlot.setManMinMaxY(0, 1000);

        // Add a border to the plot
        Border b1 = BorderFactory.createLoweredBevelBorder();
        Border b2 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        Border l0 = BorderFactory.createCompoundBorder(b1, b2);

        Border b3 = dpPlot.getBorder();
        Border b4 = BorderFactory.createCompoundBorder(l0, b3);
        dpPlot.setBorder(b4);

        // Add it the to screen
        jpanel.add(dpPlot);

        return dpPlot;
    }

    // **********************************************************************
    // Whenever we receive new data from a device
    // **********************************************************************
    @Override
    synchronized public void elementDataEvent(ElementDataEvent e)
    {
        // Only event type 0 carries new channel data
        if (e.eventType == 0)
        {
            boolean touch = e.touchState;
            boolean prox = e.proxState;

            TimeCycle timeCycle = Controller.instance().getTimeCycleBySensorIndex(e.sensorId, e.timeCycleId);
            if (timeCycle == null)
                return;

            Channel c = timeCycle.getChannelByIndex(e.elementId);
            if (c == null)
                return;

            // A channel name that does not parse as an integer throws here, just as in
            // chgConfiguration.
            Integer channelId = Integer.parseInt(c.getName());
            Integer loc = channelIdToXpos.get(channelId);

            if (loc == null)
                return;

            this.addAdditionalInfo(channelId, touch, prox);

            // Add a data point for this channel
            this.addPoint("Count", loc, e.count);
            this.addPoint("Lta", loc, e.lta);
            this.addPoint("Touch Threshold", loc, c.calcTouchThreshold(e.lta));
            this.addPoint("Prox Threshold", loc, c.calcProxThreshold(e.lta));
            // Delta is plotted as an absolute value, so counts below the LTA still draw upward
            // bars.
            this.addPoint("Delta", loc, Math.abs(e.count - e.lta));
        }
    }

    // **********************************************************************
    @Override
    synchronized public void elementDataUpdate()
    {
        // Queue a repaint through the GUI update queue
        GuiUpdateQueue.put( new GuiUpdateEvent(new Runnable() {
            @Override
            synchronized public void run() {
            repaint();
            }
        }) );
    }

}

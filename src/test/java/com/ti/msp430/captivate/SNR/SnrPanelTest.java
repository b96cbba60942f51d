/*
 * Drives SnrPanel's private members by reflection, using the Wheel sensor's channels from the demo
 * design. The tests cover the figures computed from injected samples, the sample-size spinner
 * refusing values below one, and deactivate ending a run in progress. The invoke, set and get
 * helpers are shared with the window test.
 */
package com.ti.msp430.captivate.SNR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.Sensor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

import org.junit.Test;

public class SnrPanelTest {

    @Test
    public void figuresUseExactAverages() throws Exception {
        new CdcDesignCenter(new File("example/demo.xml"));
        Sensor wheel = Controller.instance().getSensors().get("Wheel");
        SnrPanel panel = new SnrPanel(wheel.getChannels());
        // Touched 10 and 11 average 10.5 (noise 0.5); untouched 20 and 22 average 21 (noise 1).
        set(panel, "touchSamples", new int[] { 10, 11 });
        set(panel, "unTouchSamples", new int[] { 20, 22 });
        invoke(panel, "snrCalc");
        Object[] row = ((Object[][]) get(panel, "data"))[0];
        // Row 0 is the first channel, E00, and every figure is formatted to two decimals; "10.50"
        // shows the touched average keeps its fraction.
        assertArrayEquals(new Object[] { "E00", "10.50", "0.50", "1.00", "26.44" }, row);
        // A finished calculation leaves the panel in COMPLETE.
        assertEquals(SnrPanel.SnrState.COMPLETE, get(panel, "snrState"));
    }

    @Test
    public void sampleSizeBelowOneReverts() throws Exception {
        new CdcDesignCenter(new File("example/demo.xml"));
        SnrPanel panel = new SnrPanel(Controller.instance().getSensors().get("Wheel").getChannels());
        JSpinner sampleSize = (JSpinner) get(panel, "sampleSize");
        JFormattedTextField field = ((JSpinner.DefaultEditor) sampleSize.getEditor()).getTextField();
        field.setText("0");
        try {
            // Committing 0 must throw ParseException, and the spinner keeps the 1000 it held
            // before.
            field.commitEdit();
            fail();
        } catch (ParseException expected) {
        }
        assertEquals(1000, sampleSize.getValue());
    }

    @Test
    public void leavingTheTabEndsTheRun() throws Exception {
        new CdcDesignCenter(new File("example/demo.xml"));
        Sensor wheel = Controller.instance().getSensors().get("Wheel");
        int timeout = wheel.getParameterValue("Sensor_Timeout_Threshold");
        SnrPanel panel = new SnrPanel(wheel.getChannels());
        // updateTuningParams and TOUCH_DATA set up a run in progress; deactivate must return to
        // START and leave the timeout threshold at the value read before the run.
        invoke(panel, "updateTuningParams");
        set(panel, "snrState", SnrPanel.SnrState.TOUCH_DATA);
        panel.deactivate();
        assertEquals(SnrPanel.SnrState.START, get(panel, "snrState"));
        assertEquals(timeout, wheel.getParameterValue("Sensor_Timeout_Threshold"));
    }

    static void invoke(Object o, String name) throws Exception {
        // Only zero-argument methods declared on SnrPanel itself are found, whatever the class of
        // o; setAccessible lets private ones be called.
        Method m = SnrPanel.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        // Only fields declared on SnrPanel are found, not inherited ones; setAccessible opens
        // private ones, here and in get.
        Field f = SnrPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static Object get(Object o, String name) throws Exception {
        Field f = SnrPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

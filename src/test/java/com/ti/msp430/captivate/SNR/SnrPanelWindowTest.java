/*
 * Runs the SNR dialogs in real windows and closes each one through its window, checking that
 * neither the start dialog nor the release dialog leaves a run going. Each dialog is opened on the
 * event thread, closeDialog finds it from the test thread and sends it a closing event, and an
 * empty invokeAndWait then waits for that event to be handled before state is read.
 */
package com.ti.msp430.captivate.SNR;

import static com.ti.msp430.captivate.SNR.SnrPanelTest.get;
import static com.ti.msp430.captivate.SNR.SnrPanelTest.invoke;
import static com.ti.msp430.captivate.SNR.SnrPanelTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.Sensor;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The SNR dialogs in real windows: run under a display (xvfb-run), skipped without one.
 */
public class SnrPanelWindowTest {

    @Test
    public void closingADialogAbortsTheRun() throws Exception {
        // Without a display the test is reported as skipped rather than failed.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        new CdcDesignCenter(new File("example/demo.xml"));
        Sensor wheel = Controller.instance().getSensors().get("Wheel");
        int timeout = wheel.getParameterValue("Sensor_Timeout_Threshold");
        SnrPanel panel = new SnrPanel(wheel.getChannels());

        // The start dialog, closed by its window: no run starts.
        SwingUtilities.invokeLater(() -> call(panel, "snrRestart"));
        closeDialog();
        // An empty task queued after the closing event runs only once that event has been handled.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(SnrPanel.SnrState.START, get(panel, "snrState"));
        assertEquals(timeout, wheel.getParameterValue("Sensor_Timeout_Threshold"));

        // The release dialog, closed by its window: the run ends as with Cancel.
        set(panel, "snrState", SnrPanel.SnrState.TOUCH_DATA);
        SwingUtilities.invokeAndWait(() -> {
            call(panel, "updateTuningParams");
            call(panel, "askUserToStopTouchingDialog");
        });
        closeDialog();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(SnrPanel.SnrState.START, get(panel, "snrState"));
        assertEquals(timeout, wheel.getParameterValue("Sensor_Timeout_Threshold"));
    }

    private static void call(SnrPanel panel, String name) {
        try {
            invoke(panel, name);
        } catch (Exception ex) {
            // Runnable cannot throw checked exceptions, so reflection failures are rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }
    }

    // Waits for the shown dialog and closes it through its window, as its close button does.
    private static void closeDialog() throws Exception {
        JDialog dialog = null;
        // Polls up to 100 times, 50 ms apart, about 5 seconds; isShowing skips windows left over
        // and hidden, and the last showing JDialog found is kept.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog);
        JDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(
                new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
    }
}

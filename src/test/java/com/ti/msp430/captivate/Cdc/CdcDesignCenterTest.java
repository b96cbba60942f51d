/*
 * Loading example/demo.xml through CdcDesignCenter makes the new object the one cdcinstance()
 * returns and fills Controller.instance() with the example's device, sensors, connections and
 * channels. A missing project file must throw an IOException.
 */
package com.ti.msp430.captivate.Cdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.Sensor;
import com.ti.msp430.captivate.CdcBeans.TrackPadSensor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

public class CdcDesignCenterTest {

    @Test
    public void startsOnTheExampleProject() throws Exception {
        CdcDesignCenter dc = new CdcDesignCenter(new File("example/demo.xml"));
        assertSame(dc, CdcDesignCenter.cdcinstance());
        assertEquals("demo", dc.getProjectName());
        Controller controller = Controller.instance();
        assertEquals("CAPDEV4", controller.getName());
        assertEquals("[Buttons, Pad, Prox, Slider, Wheel]", controller.getSensors().keySet().toString());
        ArrayList<Sensor> sensors = new ArrayList<Sensor>(controller.getSensors().values());
        // Sensor ids follow the listed order: Buttons is 0, and so on up to Wheel at 4.
        for (int i = 0; i < sensors.size(); i++) {
            assertEquals(i, sensors.get(i).getId());
        }
        assertEquals(2, ((TrackPadSensor) controller.getSensors().get("Pad")).getMaxTouches());
        assertEquals(15, controller.getConnections().size());
        assertEquals(16, controller.getChannels().size());
    }

    @Test(expected = IOException.class)
    public void missingProjectFileFails() throws Exception {
        // A missing file throws instead of producing an empty project.
        new CdcDesignCenter(new File("example/none.xml"));
    }
}

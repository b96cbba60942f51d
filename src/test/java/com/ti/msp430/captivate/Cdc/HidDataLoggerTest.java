/*
 * Each test reloads the example project and records into temporary files. files[0] receives
 * element rows, files[2] user rows and files[3] trackpad rows. The first test posts element events
 * through ElementDataQueue and waits until its own listener has seen both. It then checks the
 * updated channel and the rows written. User and trackpad rows are logged directly, and
 * stopRecording must stop any further writes. The second test shows that if any file cannot be
 * opened, recording ends and the files already opened keep only their header.
 */
package com.ti.msp430.captivate.Cdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.TrackPadSensor;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataEventListener;
import com.ti.msp430.captivate.HidEvents.ElementDataQueue;
import com.ti.msp430.captivate.HidEvents.UserDataEvent;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HidDataLoggerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void recordsEachKindOfRow() throws Exception {
        new CdcDesignCenter(new File("example/demo.xml"));
        Controller controller = Controller.instance();
        File[] files = { dir.newFile(), dir.newFile(), dir.newFile(), dir.newFile() };
        HidDataLogger.startRecording(files[0], files[1], files[2], files[3]);

        // Counts the two events put below. Once this listener has seen both, the test reads the
        // channel state and the files.
        final CountDownLatch delivered = new CountDownLatch(2);
        ElementDataEventListener after = new ElementDataEventListener() {
            public void elementDataEvent(ElementDataEvent e) {
                delivered.countDown();
            }

            public void elementDataUpdate() {
            }
        };
        ElementDataQueue.addListener(after);
        // The wheel is sensor 4; element 1 of its only cycle.
        ElementDataQueue.put(new ElementDataEvent(0, 4, 0, 1, 900, 1000, true, false));
        // The wheel's cycle has no element 7, so this event adds no row; the element file ends up
        // with just a header and one row.
        ElementDataQueue.put(new ElementDataEvent(0, 4, 0, 7, 1, 1, true, false));
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        ElementDataQueue.removeListener(after);

        Channel channel = controller.getTimeCycleBySensorIndex(4, 0).getChannelByIndex(1);
        assertEquals(900, channel.getCount());
        assertTrue(channel.getElement().getTouch());
        HidDataLogger.logData(new UserDataEvent(0, 2, new int[] { 5, -7 }));
        HidDataLogger.logData((TrackPadSensor) controller.getSensors().get("Pad"), 3,
                new ArrayList<Point>(Arrays.asList(new Point(10, 20), new Point(0xffff, 0))));
        HidDataLogger.stopRecording();

        List<String> elements = Files.readAllLines(files[0].toPath());
        assertEquals(2, elements.size());
        // The row comes only from the first event: Wheel, element E01, LTA 1000, count 900.
        assertTrue(elements.get(1), elements.get(1).matches("\\d+," + channel.getName()
                + ",Wheel,E01,1000,900,0,1,844,990"));
        // Each user value is followed by a comma, including the last.
        assertTrue(Files.readAllLines(files[2].toPath()).get(1).endsWith(",5,-7,"));
        List<String> trackpad = Files.readAllLines(files[3].toPath());
        assertEquals("TimeStamp(ms),Sensor,MaxTouches,Gesture,X,Y", trackpad.get(0));
        // The pad's MaxTouches is 2, the gesture is 3, and each point is written as x then y;
        // 0xffff appears as 65535.
        assertTrue(trackpad.get(1), trackpad.get(1).matches("\\d+,Pad,2,3,10,20,65535,0"));
        HidDataLogger.logData(new UserDataEvent(0, 1, new int[] { 1 }));
        // Logged after stopRecording: the user file still holds only the header and one row.
        assertEquals(2, Files.readAllLines(files[2].toPath()).size());
    }

    @Test
    public void aFileThatCannotBeOpenedEndsTheRecording() throws Exception {
        new CdcDesignCenter(new File("example/demo.xml"));
        File element = dir.newFile();
        // A folder cannot be opened as the trackpad file.
        HidDataLogger.startRecording(element, dir.newFile(), dir.newFile(), dir.newFolder());
        assertFalse(HidDataLogger.isRecording());
        // Calling stopRecording after a failed start is allowed.
        HidDataLogger.stopRecording();
        HidDataLogger.logData(Controller.instance().getChannels().get(0));
        // The element file got its header before the folder failed, and logging a channel
        // afterwards adds nothing.
        assertEquals(1, Files.readAllLines(element.toPath()).size());
    }
}

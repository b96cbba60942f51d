package com.ti.msp430.ComPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ti.msp430.captivate.Cdc.BoardLink;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataEventListener;
import com.ti.msp430.captivate.HidEvents.ElementDataQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ComRead's write and read path through a real pseudo-terminal opened by stubs/board_standin.py.
 * All pty use stays in this class: nrjavaserial reads gnu.io.rxtx.SerialPorts only once.
 */
public class BoardLinkPtyTest {

    private static Process board;
    private static Writer boardIn;
    private static String pty;
    /**
     * Holds each stdout line after the pty name, in arrival order. Tests poll it with a timeout,
     * so an unanswered write fails the test instead of hanging it.
     */
    private static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startBoard() throws IOException {
        board = new ProcessBuilder("python3", "stubs/board_standin.py")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        boardIn = new OutputStreamWriter(board.getOutputStream());
        BufferedReader out = new BufferedReader(new InputStreamReader(board.getInputStream()));
        pty = out.readLine();
        assertNotNull(pty);
        // Must be set before anything lists serial ports.
        System.setProperty("gnu.io.rxtx.SerialPorts", pty);
        // The pump keeps using the same reader, because readLine may already have buffered bytes
        // past the first line that a new reader would lose.
        Thread pump = new Thread(() -> {
            try {
                for (String s; (s = out.readLine()) != null; ) {
                    lines.add(s);
                }
            } catch (IOException ex) {
            }
        });
        // Daemon, so the blocked read does not keep the JVM alive after the tests finish.
        pump.setDaemon(true);
        pump.start();
    }

    @AfterClass
    public static void stopBoard() throws Exception {
        // Closing stdin is the only stop signal sent. If the process has not exited within 5
        // seconds, it is destroyed.
        boardIn.close();
        if (!board.waitFor(5, TimeUnit.SECONDS)) {
            board.destroy();
        }
    }

    @Test
    public void paramGoesOutAndElementComesIn() throws Exception {
        BlockingQueue<ElementDataEvent> events = new LinkedBlockingQueue<>();
        ElementDataEventListener l = new ElementDataEventListener() {
            public void elementDataEvent(ElementDataEvent e) { events.add(e); }
            public void elementDataUpdate() { }
        };
        // The queue is static, so the listener is removed in the finally block to keep it from
        // seeing events from other tests.
        ElementDataQueue.addListener(l);
        BoardLink link = new BoardLink();
        try {
            for (int round = 0; round < 2; round++) {
                // The port is listed again only once close has released it (close runs on a
                // thread of its own), so the second round shows that close really ends.
                long end = System.currentTimeMillis() + 5000;
                // The wait does not fail by itself. If the port never appears, open below fails
                // the test.
                while (!link.getPortList().contains(pty) && System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                }
                assertTrue(link.open(pty));
                // Owner 255 is the controller's own owner id. The value differs per round, so an
                // echo left over from round 0 cannot pass round 1.
                link.writeParam(255, 7, 1234 + round);
                assertEquals("param 255 7 " + (1234 + round), lines.poll(5, TimeUnit.SECONDS));
                // Fields in order: sensor 2, cycle 1, element round, count 1000, LTA 0xFFFF
                // (asserted as 65535), then the touch and prox flags.
                boardIn.write("element 2 1 " + round + " 1000 0xFFFF touch prox\n");
                boardIn.flush();
                ElementDataEvent e = events.poll(5, TimeUnit.SECONDS);
                assertNotNull(e);
                assertEquals(2, e.sensorId);
                assertEquals(1, e.timeCycleId);
                assertEquals(round, e.elementId);
                assertEquals(1000, e.count);
                assertEquals(65535, e.lta);
                assertTrue(e.touchState && e.proxState);
                link.close();
            }
        } finally {
            // Runs even when an assertion fails, so the port and the listener are released either
            // way.
            link.close();
            ElementDataQueue.removeListener(l);
        }
    }

    @Test
    public void unknownPortStopsAfterTheError() {
        // portId is static; clearing it keeps a port id from the other test out of this one.
        ComRead.portId = null;
        ComRead comRead = new ComRead();
        // COM99 is not the one pty the port property lists, so opening must fail and leave the
        // port closed.
        comRead.openComPort("COM99");
        assertFalse(comRead.isComOpen());
    }
}

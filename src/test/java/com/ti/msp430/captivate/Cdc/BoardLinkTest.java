/*
 * Each test registers listeners on the static element and user queues and removes them afterwards.
 * Bytes are fed straight into processReadDataByte, and the decoded events are collected in one
 * queue. Events are polled with a timeout, so delivery does not have to happen on the feeding
 * thread.
 */
package com.ti.msp430.captivate.Cdc;

import static org.junit.Assert.*;

import com.ti.msp430.captivate.HidEvents.*;
import java.util.concurrent.*;
import org.junit.*;

/** The framing parser, fed byte by byte without a port. */
public class BoardLinkTest {

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final ElementDataEventListener el = new ElementDataEventListener() {
        public void elementDataEvent(ElementDataEvent e) { events.add(e); }
        public void elementDataUpdate() { }
    };
    private final UserDataEventListener ul = new UserDataEventListener() {
        public void userDataEvent(UserDataEvent e) { events.add(e); }
        public void userDataUpdate() { }
    };
    private final BoardLink link = new BoardLink();

    @Before
    public void listen() {
        ElementDataQueue.addListener(el);
        UserDataQueue.addListener(ul);
    }

    @After
    public void stop() {
        ElementDataQueue.removeListener(el);
        UserDataQueue.removeListener(ul);
    }

    /**
     * Frame layout: 0x7E, type, payload length, payload, then the low byte of type + length +
     * payload. Example: frame(0x04, 0xFF, 0xFF, 0x2C, 0x01) sums 4 + 4 + 255 + 255 + 44 + 1 = 563
     * = 0x233, so the checksum is 0x33.
     */
    static int[] frame(int type, int... p) {
        int[] f = new int[p.length + 4];
        f[0] = 0x7E;
        f[1] = type;
        f[2] = p.length;
        int sum = type + p.length;
        for (int i = 0; i < p.length; i++) {
            f[3 + i] = p[i];
            sum += p[i];
        }
        f[f.length - 1] = sum & 0xFF;
        return f;
    }

    void feed(int... bytes) {
        for (int b : bytes) {
            link.processReadDataByte(b);
        }
    }

    Object next() throws InterruptedException {
        return events.poll(2, TimeUnit.SECONDS);
    }

    /**
     * A 200 ms wait with nothing arriving counts as proof that no further event was produced.
     */
    void assertNoMore() throws InterruptedException {
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void frameSplitInTwoGivesOneEvent() throws Exception {
        // Payload: sensor 4, cycle 1, element 2, count 0x1234 and LTA 0xABCD (each low byte
        // first), flags 0x02. Bit 0 is touch, so with only bit 1 set, prox is on and touch is off.
        int[] f = frame(0x01, 4, 1, 2, 0x34, 0x12, 0xCD, 0xAB, 0x02);
        // Bytes before the 0x7E start byte are skipped.
        feed(0x00, 0x55);
        for (int i = 0; i < f.length; i++) {
            // After the first five frame bytes, the half-read frame must not produce an event yet.
            if (i == 5) {
                assertNull(events.poll(100, TimeUnit.MILLISECONDS));
            }
            feed(f[i]);
        }
        ElementDataEvent e = (ElementDataEvent) next();
        assertNotNull(e);
        assertEquals(0, e.eventType);
        assertEquals(4, e.sensorId);
        assertEquals(1, e.timeCycleId);
        assertEquals(2, e.elementId);
        assertEquals(0x1234, e.count);
        assertEquals(0xABCD, e.lta);
        assertFalse(e.touchState);
        assertTrue(e.proxState);
        assertNoMore();
    }

    @Test
    public void unknownTypeAndBadChecksumAreDropped() throws Exception {
        // The unknown frame carries a whole element frame: it must be consumed, not parsed.
        feed(frame(0x09, frame(0x01, 9, 9, 9, 9, 9, 9, 9, 1)));
        int[] bad = frame(0x01, 8, 8, 8, 8, 8, 8, 8, 1);
        // Inverting every bit of the checksum byte guarantees a mismatch.
        bad[bad.length - 1] ^= 0xFF;
        feed(bad);
        // Flags 1 sets touch. Only this frame may produce an event: assertNoMore shows the nested
        // frame and the bad-checksum frame produced nothing.
        feed(frame(0x01, 3, 0, 5, 100, 0, 200, 0, 1));
        ElementDataEvent e = (ElementDataEvent) next();
        assertNotNull(e);
        assertEquals(3, e.sensorId);
        assertEquals(5, e.elementId);
        assertEquals(100, e.count);
        assertEquals(200, e.lta);
        assertTrue(e.touchState);
        assertNoMore();
    }

    @Test
    public void userFrameGivesSignedValues() throws Exception {
        // Each value takes two bytes, low byte first, read as signed 16-bit: 0xFFFF is -1 and
        // 0x012C is 300. Four payload bytes give numPts 2.
        feed(frame(0x04, 0xFF, 0xFF, 0x2C, 0x01));
        UserDataEvent e = (UserDataEvent) next();
        assertNotNull(e);
        assertEquals(2, e.numPts);
        assertArrayEquals(new int[] {-1, 300}, e.data);
    }
}

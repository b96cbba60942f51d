/*
 * Checks that UserDataQueue hands each queued event to every registered listener, in put order and
 * then registration order, and then calls each listener's update once, all on the Swing event
 * thread.
 */
package com.ti.msp430.captivate.HidEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class EventQueueTest {

	@Test
	public void everyListenerGetsEachEventThenOneUpdate() throws Exception {
		final List<String> seen = new ArrayList<String>();
		final CountDownLatch updated = new CountDownLatch(2);
		class Recorder implements UserDataEventListener {
			public void userDataEvent(UserDataEvent e) {
				// A call off the event thread gets a suffix, which makes the final list comparison
				// fail.
				seen.add(this.hashCode() + ":" + e.data[0] + onSwing());
			}

			public void userDataUpdate() {
				seen.add(this.hashCode() + ":update" + onSwing());
				// The latch starts at 2, one update for each listener still registered.
				updated.countDown();
			}
		}
		Recorder a = new Recorder();
		Recorder b = new Recorder();
		Recorder gone = new Recorder();
		UserDataQueue.addListener(a);
		UserDataQueue.addListener(b);
		UserDataQueue.addListener(gone);
		UserDataQueue.removeListener(gone);
		// Both events are queued while the Swing event thread is held by another queue.
		final CountDownLatch hold = new CountDownLatch(1);
		ElementDataEventListener blocker = new ElementDataEventListener() {
			public void elementDataEvent(ElementDataEvent e) {
				try {
					hold.await();
				} catch (InterruptedException ex) {
					// The listener method cannot throw the checked InterruptedException, so it is
					// wrapped.
					throw new IllegalStateException(ex);
				}
			}

			public void elementDataUpdate() {
			}
		};
		ElementDataQueue.addListener(blocker);
		ElementDataQueue.put(new ElementDataEvent(9, 0, 0, 0, 0, 0, false, false));
		UserDataQueue.put(new UserDataEvent(0, 1, new int[] { 1 }));
		UserDataQueue.put(new UserDataEvent(0, 1, new int[] { 2 }));
		// Releasing the blocker lets the two waiting user events through; the expected list has
		// only one update per listener, after both events.
		hold.countDown();
		assertTrue(updated.await(5, TimeUnit.SECONDS));
		ElementDataQueue.removeListener(blocker);
		UserDataQueue.removeListener(a);
		UserDataQueue.removeListener(b);
		String ha = a.hashCode() + ":", hb = b.hashCode() + ":";
		// The removed listener never appears; the expected order is a1, b1, a2, b2, then both
		// updates.
		assertEquals(List.of(ha + 1, hb + 1, ha + 2, hb + 2, ha + "update", hb + "update"), seen);
	}

	private static String onSwing() {
		return SwingUtilities.isEventDispatchThread() ? "" : " off the Swing thread";
	}
}

package com.ti.msp430.captivate.HidEvents;

import com.ti.msp430.Common.StaticInfo;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Delivers queued events to every listener, then tells each listener once this queue is drained.
 * Events are delivered on the Swing event thread, in the order put across all queues, so listeners
 * may touch Swing and a listener of several queues gets their events one at a time. Listeners may
 * come and go while events flow.
 */
public class EventQueue<L, E> {

	/**
	 * Copy-on-write lets listeners come and go during dispatch. A loop works on a snapshot, so a
	 * listener removed mid-loop still gets the current event.
	 */
	private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();
	/**
	 * Counts events put but not yet dispatched. A burst of events ends in a single round of update
	 * calls.
	 */
	private final AtomicInteger pending = new AtomicInteger();
	private final BiConsumer<L, E> deliver;
	private final Consumer<L> update;

	public EventQueue(BiConsumer<L, E> deliver, Consumer<L> update) {
		this.deliver = deliver;
		this.update = update;
	}

	private void dispatch(E event) {
		for (L listener : listeners) {
			try {
				deliver.accept(listener, event);
			} catch (RuntimeException ex) {
				// A listener that fails on one event still gets the next ones.
				StaticInfo.error(listener + " failed on an event: " + ex);
			}
		}
		// Decremented only after delivery, so update runs after the last queued event, not before.
		if (pending.decrementAndGet() == 0) {
			for (L listener : listeners) {
				update.accept(listener);
			}
		}
	}

	public void addListener(L listener) {
		// A listener added twice still gets each event once.
		listeners.addIfAbsent(listener);
	}

	public void removeListener(L listener) {
		listeners.remove(listener);
	}

	public void put(final E event) {
		// Counted before scheduling, so a dispatch running meanwhile never sees 0 while this event
		// still waits.
		pending.incrementAndGet();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dispatch(event);
			}
		});
	}
}

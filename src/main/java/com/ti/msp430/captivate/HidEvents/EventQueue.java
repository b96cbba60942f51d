package com.ti.msp430.captivate.HidEvents;

import com.ti.msp430.Common.StaticInfo;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Delivers queued events to every listener on a daemon thread, then tells each listener once the
 * queue is drained. Listeners may come and go while events flow.
 */
public class EventQueue<L, E> {

	private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();
	private final LinkedBlockingQueue<E> events = new LinkedBlockingQueue<E>();
	private final BiConsumer<L, E> deliver;
	private final Consumer<L> update;

	public EventQueue(String name, BiConsumer<L, E> deliver, Consumer<L> update) {
		this.deliver = deliver;
		this.update = update;
		Thread worker = new Thread(name) {
			@Override
			public void run() {
				while (true) {
					try {
						dispatch(events.take());
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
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
		if (events.isEmpty()) {
			for (L listener : listeners) {
				update.accept(listener);
			}
		}
	}

	public void addListener(L listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(L listener) {
		listeners.remove(listener);
	}

	public void put(E event) {
		events.add(event);
	}
}

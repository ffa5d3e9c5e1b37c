/*
 * Queues byte arrays from enqueue and hands them, in arrival order and one at a time, to the
 * handler's onEvent on the thread that runs run; stop ends the loop.
 */
package unnamed;

import java.util.Vector;

/**
 * Hands the events received by a {@link LocalMessageClient} to it on a thread of their own.
 */
class EventDispatcher implements Runnable {
	private final LocalMessageClient handler;
	private boolean running;
	private Vector events;

	public EventDispatcher(LocalMessageClient handler) {
		this.handler = handler;
		running = true;
		events = new Vector();
	}

	public synchronized void enqueue(byte[] data) {
		if (running) {
			events.addElement(data);
			notify();
		}
	}

	public void run() {
		while (running) {
			byte[] data = null;
			synchronized (this) {
				if (events.size() == 0) {
					try {
						// The timeout makes the loop recheck running at least every five seconds.
						wait(5000);
					} catch (InterruptedException ex) {
					}
					continue;
				}
				data = (byte[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			// Handler exceptions are dropped so that the loop keeps going.
			try {
				handler.onEvent(data);
			} catch (Exception ex) {
			}
		}
	}

	public void stop() {
		running = false;
		synchronized (this) {
			notifyAll();
		}
	}
}

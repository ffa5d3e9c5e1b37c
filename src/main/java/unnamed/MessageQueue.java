/*
 * Passes message bytes from the thread that receives them to a worker thread that runs run().
 * enqueue() copies each message into a queue and wakes the worker, which hands the copies in
 * arrival order to the RpcClient's onEvent. stop() ends intake and the loop.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.util.Vector;

class MessageQueue implements Runnable {
	private final RpcClient handler;
	private boolean running;
	private Vector messages;
	
	public MessageQueue(RpcClient handler) {
		this.handler = handler;
		running = true;
		messages = new Vector();
	}
	
	public synchronized void enqueue(LocalMessageProtocolMessage msg) {
		if (running) {
			byte[] buff = new byte[msg.getLength()];
			// The copy holds exactly getLength() bytes, so the queued array does not depend on the
			// message object.
			System.arraycopy(msg.getData(), 0, buff, 0, buff.length);
			messages.addElement(buff);
			notify();
		}
	}
	
	public void run() {
		while (running) {
			synchronized (this) {
				try {
					if (messages.size() == 0) {
						// The five-second limit makes the loop check running again even if no
						// notify arrives.
						wait(5000);
					}
				}
				catch (InterruptedException ex) {
				}
			}
			while (running && messages.size() > 0) {
				byte[] msg = (byte[])messages.elementAt(0);
				messages.removeElementAt(0);
				try {
					// Any exception from onEvent is dropped, so one bad message does not stop the
					// worker.
					handler.onEvent(msg);
				}
				catch (Exception ex) {
				}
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

package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Client for the promotion service: requests settings, categories and
 * promotions and passes the results to a listener.
 */
public class PromotionClient extends RpcClient {
	/**
	 * Request and response handshake: a sender waits on lock, and onEvent notifies it after
	 * parsing the reply.
	 */
	Object lock = null;
	/**
	 * Receives the result of the pending request; the parse methods clear it so each listener gets
	 * one delivery.
	 */
	ItemListListener listener;

	protected PromotionClient() {
		// These operation names match the "name" text each request sends.
		super("localmsg://nokia.smartpromo", "1.[0-1]", new String[] { "GetSettings", 
                 "CommitSetting", "GetCategories", "GetPromotions", 
				 "GetPromotion", "ShowPromotion" });
		lock = new Object();

	}

	/**
	 * open is called before the client is returned.
	 */
	public static PromotionClient create() {
		PromotionClient client = new PromotionClient();
		client.open();
		return client;
	}

	protected synchronized void open() {
		super.open();
	}

	public synchronized void close() {
		super.close();

	}

	/**
	 * get the promotions of a category
	 * 
	 * @param category
	 * @param listener
	 * @throws IOException
	 */
	public synchronized void fetchPromotions(Category category,
			ItemListListener listener) throws IOException {
		// Checked before the listener is replaced, so a failed check leaves the previous listener
		// in place.
		checkConnected();
		this.listener = listener;
		try {
			RequestBuilder event = new RequestBuilder();
			event.beginStruct("event");
			event.addText("name", "GetPromotions");
			event.addString("id", category.getId().toString());
			event.endStruct();
			byte[] data = event.toByteArray();
			// Sending while holding lock means onEvent, which also locks it, cannot notify before
			// this thread waits; wait releases the lock.
			synchronized (lock) {
				send(data);
				try {
					// Waits at most 5 seconds; a timeout or interrupt returns normally with no
					// sign of whether a reply came.
					lock.wait(5 * 1000);
				} catch (InterruptedException ie2) {
				}
			}
		} catch (IOException e) {
			// Rethrown as a new IOException carrying only the original's text.
			throw new IOException("Exception in getting Promotions: " + e);
		}

	}

	/**
	 * get all promotions
	 * 
	 * @param listener
	 * @throws IOException
	 */
	public synchronized void fetchAllPromotions(ItemListListener listener)
			throws IOException {
		// Holds this monitor while delegating; the nested synchronized call re-enters it.
		fetchPromotions(new Category("", "", ""), listener);
	}

	/**
	 * get promotion
	 * 
	 * @param promotionID
	 * @param listener
	 * @throws IOException
	 */
	public synchronized void fetchPromotion(String promotionID,
			ItemListListener listener) throws IOException {
		checkConnected();
		this.listener = listener;
		try {
			RequestBuilder event = new RequestBuilder();
			event.beginStruct("event");
			event.addText("name", "GetPromotion");
			event.addString("id", promotionID);
			event.endStruct();
			byte[] data = event.toByteArray();
			synchronized (lock) {
				send(data);
				try {
					lock.wait(5 * 1000);
				} catch (InterruptedException ie) {
				}
			}
		} catch (IOException e) {
			throw new IOException("Exception in getting Promotions: " + e);
		}
	}

	/**
	 * show promotion
	 * 
	 * @param promotion
	 * @throws IOException
	 */
	public synchronized void showPromotion(ListEntry promotion)
			throws IOException {
		// The listener is left unchanged; the reply carries nothing to parse.
		checkConnected();
		try {
			RequestBuilder event = new RequestBuilder();
			event.beginStruct("event");
			event.addText("name", "ShowPromotion");
			event.addString("promotionID", promotion.getId());
			event.endStruct();
			byte[] data = event.toByteArray();
			synchronized (lock) {
				send(data);
				try {
					lock.wait(5 * 1000);
				} catch (InterruptedException ie2) {
				}
			}
		} catch (IOException e) {
			throw e;

		}
	}

	/**
	 * get settings
	 * 
	 * @param listener
	 * @throws IOException
	 */
	public synchronized void fetchSettings(ItemListListener listener) throws IOException {
		checkConnected();
		this.listener = listener;
		try {
			RequestBuilder event = new RequestBuilder();
			event.beginStruct("event");
			event.addText("name", "GetSettings");
			event.endStruct();
			byte[] data = event.toByteArray();
			synchronized (lock) {
				send(data);
				try {
					lock.wait(5 * 1000);
				} catch (InterruptedException ie2) {
				}
			}
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * get categories
	 * 
	 * @param listener
	 * @throws IOException
	 */
	public synchronized void fetchCategories(ItemListListener listener) throws IOException {
		checkConnected();
		this.listener = listener;
		try {
			RequestBuilder event = new RequestBuilder();
			event.beginStruct("event");
			event.addText("name", "GetCategories");
			event.endStruct();
			byte[] data = event.toByteArray();
			synchronized (lock) {
				send(data);
				try {
					lock.wait(5 * 1000);
				} catch (InterruptedException ie2) {
				}
			}
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * commit setting
	 * 
	 * @param id
	 * @param value
	 * @throws IOException
	 */
	public void commitSetting(int id, String value) throws IOException {
		// This method is not synchronized on the client; it uses only lock and leaves listener
		// unchanged.
		checkConnected();
		try {
			RequestBuilder event = new RequestBuilder();
			event.beginStruct("event");
			event.addText("name", "CommitSetting");
			event.addInt("id", id);
			event.addString("value", value);
			event.endStruct();
			byte[] data = event.toByteArray();
			synchronized (lock) {
				send(data);
				try {
					lock.wait(5 * 1000);
				} catch (InterruptedException ie2) {
				}
			}
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Handle response
	 */
	protected void onEvent(final byte[] anEvent) {
		// Expected reply: struct "event", text "name", an element "status", the operation's
		// payload, then the end of "event".
		BebReader reader = new BebReader(anEvent);
		BebElement event = null;
		BebElement name = null;
		String eventName = null;
		try {
			event = reader.expectElement("event", 14);
			name = reader.expectElement("name", 13);
			eventName = name.getTextValue();
			reader.expectName("status");
			synchronized (lock) {
				// Names match ignoring case, except ShowPromotion, which must match exactly.
				if ("GetCategories".equalsIgnoreCase(eventName)) {
					parseCategories(reader);
				} else if ("CommitSetting".equalsIgnoreCase(eventName)) {
					// nothing to parse
				} else if ("GetPromotions".equalsIgnoreCase(eventName)) {
					parsePromotions(reader);
				} else if ("GetPromotion".equalsIgnoreCase(eventName)) {
					parsePromotion(reader);
				} else if ("GetSettings".equalsIgnoreCase(eventName)) {
					parseSettings(reader);
				} else if("ShowPromotion".equals(eventName)) {
					// nothing to parse
				}
				// A missing event end is only logged; waiters are still notified.
				try {
					reader.expectElement("event", -2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Wakes every thread waiting on lock, not only the sender of this request.
				lock.notifyAll();
			}
		} catch (Exception exc) {

		} finally {
			// Runs on every path, including when the header fails to parse and nobody is notified.
			releaseResponse();
		}
	}

	/**
	 * parse categories
	 * 
	 * @param reader
	 */
	private void parseCategories(BebReader reader) {
		Vector v = new Vector(3);
		Category[] list;
		try {
			BebElement elem = reader.next();
			// The payload must open with a list.
			if (elem.getType() != 16) {
				throw new IOException("List format error");
			}

			// read type next element
			elem = reader.next();

			elem = reader.next();
			// An end marker where an item's first field is expected ends the list.
			while (elem.getType() != -2) {
				// read id from item codeblock
				String id = elem.getStringValue();

				// read name
				elem = reader.next();
				String name = elem.getStringValue();

				// read description
				elem = reader.next();
				String desc = elem.getStringValue();

				v.addElement(new Category(id, name, desc));

				// check if the next element is the end element and if so
				// skip over it and the following element
				if (reader.peek().getType() == -2) {
					reader.next();
					reader.next();
				}

				elem = reader.next();
			}
		} catch (IOException e) {

		} catch (ParseException e) {

		}

		// Any IOException or ParseException ends parsing; items read so far are still delivered.
		list = new Category[v.size()];
		v.copyInto(list);

		if (listener != null) {
			listener.onCategoriesLoaded(list);
			// Cleared so a later reply cannot be delivered to this listener again.
			listener = null;
		}
	}

	/**
	 * parse promotions
	 * 
	 * @param reader
	 */
	private void parsePromotions(BebReader reader) {
		Vector v = new Vector(10);
		ListEntry[] list;
		try {
			BebElement elem = reader.next();
			if (elem.getType() != 16) {
				throw new IOException("List format error");
			}

			// read type next element
			elem = reader.next();
			elem = reader.next();
			while (elem.getType() != -2) {
				// read id from item codeblock
				String id = elem.getStringValue();

				// read title
				elem = reader.next();
				String title = elem.getStringValue();

				// read description
				elem = reader.next();
				String desc = elem.getStringValue();

				// read imageID
				elem = reader.next();
				// getInt throws unless the element is type 6, which stops parsing at this item.
				int imageID = elem.getInt();

				// entry which will be added to the array
				v.addElement(new ListEntry(id, title, desc, imageID));

				// check if the next element is the end element and if so
				// skip over it and the following element
				if (reader.peek().getType() == -2) {
					reader.next();
					reader.next();
				}

				elem = reader.next();
			}
		} catch (IOException e) {

		} catch (ParseException e) {

		}
		list = new ListEntry[v.size()];
		v.copyInto(list);

		if (listener != null) {
			listener.onItemsLoaded(list);
			listener = null;
		}
	}

	/**
	 * parse promotion
	 * 
	 * @param reader
	 */
	private void parsePromotion(BebReader reader) {
		ListEntry entry = null;
		try {
			BebElement elem = reader.next();
			if (elem.getType() != 16) {
				throw new IOException("List format error");
			}

			// read type next element
			elem = reader.next();

			elem = reader.next();
			while (elem.getType() != -2) {
				// read id from item codeblock
				String id = elem.getStringValue();

				// read title
				elem = reader.next();
				String title = elem.getStringValue();

				// read description
				elem = reader.next();
				String desc = elem.getStringValue();

				// read imageID
				elem = reader.next();
				int imageID = elem.getInt();

				// Only the last entry is kept; null is delivered if none was parsed.
				entry = new ListEntry(id, title, desc, imageID);

				// check if the next element is the end element and if so
				// skip over it and the following element
				if (reader.peek().getType() == -2) {
					reader.next();
					reader.next();
				}

				elem = reader.next();
			}
		} catch (IOException e) {

		} catch (ParseException e) {

		}
		if (listener != null) {
			listener.onItemSelected(entry);
			// reset listener
			listener = null;
		}
	}

	/**
	 * parse settings
	 * 
	 * @param reader
	 */
	private void parseSettings(BebReader reader) {
		try {
			BebElement elem = reader.next();
			if (elem.getType() != 16) {
				throw new IOException("List format error");
			}

			// read type next element
			elem = reader.next();

			elem = reader.next();
			while (elem.getType() != -2) {
				// read id from item codeblock
				int id = elem.getInt();

				// read title
				elem = reader.next();
				String title = elem.getStringValue();

				// read description
				elem = reader.next();
				String desc = elem.getStringValue();

				// Settings whose description is not a string are skipped.
				if (listener != null && desc != null) {
					listener.onSetting(id, title, desc);
				}

				// check if the next element is the end element and if so
				// skip over it and the following element
				if (reader.peek().getType() == -2) {
					reader.next();
					reader.next();
				}

				elem = reader.next();
			}
		} catch (IOException e) {

		} catch (ParseException e) {

		}
		// reset listener
		listener = null;
	}

}

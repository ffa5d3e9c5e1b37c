package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Enhances default with tracking the order elements where put into the table if requested.
 */
public class OrderedHashtable extends Hashtable {

    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------

    /**
     * The tracked elements.
     */
    private Vector keyOrder = null;

    /**
     * Puts the given object in the table and tracks the key if required.
     * 
     * @param key The key to be used.
     * @param value The value to be put in the table.
     * @param track If <code>true</code> the key will be put into <code>keyOrder</code>.
     */
    public Object putTracked(Object key, Object value, boolean track) {
        // Only putTracked records order, and plain put does not. Tracking a key that is already
        // tracked adds a second entry for it.
        Object result = super.put(key, value);
        if (track) {
            if (keyOrder == null) {
                keyOrder = new Vector();
            }
            keyOrder.addElement(key);
        }
        return result;
    }

    /**
     * Removes the object with given key from the table.
     * 
     * @param key The key of the object to be removed.
     */
    public Object remove(Object key) {
        Object result = super.remove(key);

        if (keyOrder != null) {
            // removeElement drops only the first occurrence of a key tracked twice. The list is
            // discarded once empty and recreated on the next tracked put.
            keyOrder.removeElement(key);

            if (keyOrder.size() == 0) {
                keyOrder = null;
            }
        }
        return result;
    }

    public void clear() {
        super.clear();
        // Tracking is reset together with the table.
        keyOrder = null;
    }

    // ------------------------------------------------------------------------
    // Operations
    // ------------------------------------------------------------------------

    /**
     * Removes the oldest tracked key from the tracking list.
     * 
     * @return The oldest tracked key. <code>null</code> indicates that no keys are tracked.
     */
    public Object removeOldest() {
        // Only the tracking entry is removed. The table still holds the key until remove is called
        // with it.
        if (keyOrder == null || keyOrder.size() == 0) {
            return null;
        }

        Object result = keyOrder.elementAt(0);
        keyOrder.removeElementAt(0);

        return result;
    }

}

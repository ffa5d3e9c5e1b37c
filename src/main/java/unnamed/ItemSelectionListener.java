package unnamed;

/**
 * Listener for the events of the part of the data list that the user
 * sees.
 *
 */
public interface ItemSelectionListener {

    /**
     * Each callback gets the list that raised it, so one listener can serve several lists.
     */
    public void onViewChanged(ScrollableItemList list, ListRow item, boolean selected);
    
    public void onViewSwitched(ScrollableItemList list, int index);
}

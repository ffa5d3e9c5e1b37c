package unnamed;

/**
 * Интерфейс подписчика на события видимой для пользователя
 * части списка данных.
 *
 */
public interface ItemSelectionListener {

    public void onViewChanged(ScrollableItemList list, ListItem2 item, boolean selected);
    
    public void onViewSwitched(ScrollableItemList list, int index);
}

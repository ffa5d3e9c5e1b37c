package unnamed;

/**
 * Интерфейс подписчика на события видимой для пользователя
 * части списка данных.
 *
 */
public interface ItemSelectionListener {

    public void onViewChanged(ScrollableItemList list, ListRow item, boolean selected);
    
    public void onViewSwitched(ScrollableItemList list, int index);
}

package unnamed;

public interface ItemListListener {
	public void onItemsLoaded(ListEntry[] items);
	public void onMenusLoaded(Category[] menus);
	public void onMessage(int code, String title, String message);
	public void onItemSelected(ListEntry item);
}

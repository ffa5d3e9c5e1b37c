/*
 * Callbacks for loaded items and categories, a setting value and a selected item.
 */
package unnamed;

public interface ItemListListener {
	public void onItemsLoaded(ListEntry[] items);
	public void onCategoriesLoaded(Category[] categories);
	public void onSetting(int id, String title, String value);
	public void onItemSelected(ListEntry item);
}

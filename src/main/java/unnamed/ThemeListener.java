/*
 * Callbacks that receive a path when the theme or wallpaper changes.
 */
package unnamed;

public interface ThemeListener {
  void onThemeChanged(String path);

  void onWallpaperChanged(String path);
}

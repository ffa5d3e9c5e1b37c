package unnamed;

public interface ThemeListener {
  void onThemeChanged(String displayName);

  void onWallpaperChanged(String message);
}

package unnamed;

public interface ThemeListener {
  void onMessage(String displayName);

  void onError(String message);
}

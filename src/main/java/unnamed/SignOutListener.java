package unnamed;

public interface SignOutListener {
  void onSignOut(int count);
}

/*
 * Receives sign-out notices; DecoderUtils passes reason code 0, 1 or 2.
 */
package unnamed;

public interface SignOutListener {
  void onSignOut(int reasonCode);
}

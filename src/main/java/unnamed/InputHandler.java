/*
 * Routes user input to a single BaseItem listener, choosing the handler class in create. Key codes
 * are turned into game actions through the screen: a press goes to onTap and a release to onClick.
 * The pointer methods do nothing here, so subclasses supply pointer handling.
 */
package unnamed;

public abstract class InputHandler {
  protected BaseScreen canvas;
  protected BaseItem listener = null;

  /**
   * Throws for a null screen; on touch devices it tries the gesture handler by name, and any
   * failure, including a missing class, falls back to TouchInputHandler.
   */
  public static InputHandler create(BaseScreen screen) {
    if (screen == null)
    {
      throw new IllegalArgumentException();
    }

    InputHandler result = null;
    if (AppConfig.getInstance().isTouchDevice()) {
      // Optional handler class, loaded by name when it is packaged
      try {
        result = (InputHandler) Class.forName("unnamed.GestureZoneManager").newInstance();
      } catch (Throwable e) {
        result = new TouchInputHandler();
      }
    } else {
      result = new TouchInputHandler();
    }

    // canvas is set after construction, so handler constructors cannot use it.
    result.canvas = screen;

    return result;
  }

  public abstract void addItem(int x, int y, int width, int height, BaseItem item);

  public void setListener(BaseItem listener) {
    this.listener = listener;
  }

  void pointerDragged(int x, int y) {
  }

  void pointerPressed(int x, int y) {
  }

  void pointerReleased(int x, int y) {
  }

  /**
   * Without a listener the key is dropped, though its game action is still looked up.
   */
  void keyPressed(int keyCode) {
    int action = canvas.getGameAction(keyCode);
    if (listener != null)
      listener.onTap(keyCode, action);
  }

  void keyReleased(int keyCode) {
    int action = canvas.getGameAction(keyCode);
    if (listener != null)
      listener.onClick(keyCode, action);
  }
}

package unnamed;

public class ListEntry {
  private String username;
  private String token;
  private String displayName;
  private int state;

  public ListEntry(String username, String token, String displayName, int state) {
    this.username = username;
    this.token = token;
    this.displayName = displayName;
    this.state = state;
  }

  public String getToken() {
    return this.token;
  }

  public String getUsername() {
    return this.username;
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public int getState() {
    return this.state;
  }

  public void setState(int newState) {
    this.state = newState;
  }

  public boolean isDone() {
    return (state == 4) || (state == 6);
  }
}

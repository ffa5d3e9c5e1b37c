package unnamed;

import java.io.IOException;

public final class SettingsStore2 {
  private static final SettingsStore2 INSTANCE = new SettingsStore2();
  private PromotionClient connection;
  private boolean connectionActive = true;

  private SettingsStore2() {
  }

  public static SettingsStore2 getInstance() {
    return INSTANCE;
  }

  public synchronized void post(ItemListListener printer) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchSettings(printer);
  }

  public synchronized void applySettings(ItemListListener printer) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchCategories(printer);
  }

  public synchronized void send(ItemListListener printer) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchAllPromotions(printer);
  }

  public synchronized void send(Category category, ItemListListener printer) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchPromotions(category, printer);
  }

  public synchronized void sendTo(String name, ItemListListener printer) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchPromotion(name, printer);
  }

  public synchronized void login(ListEntry target) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.showPromotion(target);
  }

  public synchronized void setProperty(int key, String value) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.commitSetting(key, value);
  }

  public synchronized boolean isAvailable() {
    if (INSTANCE.connection == null) {
      try {
        INSTANCE.connection = PromotionClient.create();
        INSTANCE.connectionActive = true;
      } catch (Exception exc) {
        INSTANCE.connectionActive = false;
      }
    }
    return INSTANCE.connectionActive;
  }

  public synchronized void disconnect() {
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }
}

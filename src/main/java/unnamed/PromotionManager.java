/*
 * A singleton that funnels all promotion calls to one PromotionClient, synchronized on the
 * instance. Every fetch, show and commit method throws IOException "No connection" until
 * isAvailable has created the client, so callers check isAvailable first, as the worker threads
 * do. disconnect closes and drops the client, and the next isAvailable creates a new one.
 */
package unnamed;

import java.io.IOException;

public final class PromotionManager {
  private static final PromotionManager INSTANCE = new PromotionManager();
  private PromotionClient connection;
  /**
   * Starts true and is only meaningful after isAvailable; disconnect leaves it unchanged.
   */
  private boolean connectionActive = true;

  private PromotionManager() {
  }

  public static PromotionManager getInstance() {
    return INSTANCE;
  }

  public synchronized void fetchSettings(ItemListListener listener) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchSettings(listener);
  }

  public synchronized void fetchCategories(ItemListListener listener) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchCategories(listener);
  }

  public synchronized void fetchAllPromotions(ItemListListener listener) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchAllPromotions(listener);
  }

  public synchronized void fetchPromotions(Category category, ItemListListener listener) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchPromotions(category, listener);
  }

  public synchronized void fetchPromotion(String id, ItemListListener listener) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.fetchPromotion(id, listener);
  }

  public synchronized void showPromotion(ListEntry promotion) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.showPromotion(promotion);
  }

  public synchronized void commitSetting(int id, String value) throws IOException {
    if (connection == null) {
      throw new IOException("No connection");
    }
    connection.commitSetting(id, value);
  }

  /**
   * Creates the client only while none exists; after a failed creation the connection stays null,
   * so every later call tries again and records the new outcome.
   */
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

  /**
   * Once this has run, the other calls fail until isAvailable reconnects.
   */
  public synchronized void disconnect() {
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }
}

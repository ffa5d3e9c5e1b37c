package unnamed;

/**
 * A promotion category of the promotion service.
 */
public class Category {
  private String id;
  private String name;
  private String description;

  public Category(String id, String name, String description) {
    this.id = id;
    this.name = name;
    this.description = description;
  }

  public String getId() {
    return this.id;
  }
}

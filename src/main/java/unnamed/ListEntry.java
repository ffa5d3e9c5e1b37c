/*
 * A list entry holding an id, title, description and an image id; only the image id can change
 * after construction.
 */
package unnamed;

public class ListEntry {
  private String id;
  private String title;
  private String description;
  private int imageId;

  public ListEntry(String id, String title, String description, int imageId) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.imageId = imageId;
  }

  public String getTitle() {
    return this.title;
  }

  public String getId() {
    return this.id;
  }

  public String getDescription() {
    return this.description;
  }

  public int getImageId() {
    return this.imageId;
  }

  public void setImageId(int newImageId) {
    this.imageId = newImageId;
  }

  /**
   * True only for image ids 4 and 6, so setImageId can change this answer over time.
   */
  public boolean isDone() {
    return (imageId == 4) || (imageId == 6);
  }
}

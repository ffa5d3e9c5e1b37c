/*
 * A Form showing one text item in the plain, medium system font, enlarged so it is at least as
 * tall and as wide as the form.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ConfirmDialog extends Form {
  public ConfirmDialog(String title, String text) {
    super(title);
    StringItem item = new StringItem(null, text);
    item.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    // The width check that follows reads the preferred height again, so a height raised here is
    // kept when the width is widened.
    if (item.getPreferredHeight() < getHeight()) {
      item.setPreferredSize(item.getPreferredWidth(), getHeight());
    }
    if (item.getPreferredWidth() < getWidth()) {
      item.setPreferredSize(getWidth(), item.getPreferredHeight());
    }
    append(item);
  }
}

/*
 * Draws themed list rows from three pairs of bundled side and block images, one pair for each row
 * type 1 to 3. drawRow checks the type and gets the side and block images through loadImage, which
 * creates each image, recolours it with tintImage and caches it in a shared array. It then draws
 * the side on the left, a mirrored copy on the right and tiles the block between them with
 * drawTiledRect. tintImage maps every pixel through a makeGradient table that runs from the
 * display's highlighted background colour to its background colour. getRowHeight returns useful
 * heights only after loadBlockHeights has run.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ListRowPainter {
  /**
   * These block-image heights are filled by loadBlockHeights and stay 0 until it runs; a failed
   * load leaves that height and the later ones unchanged.
   */
  private static int threeRowBlockHeight;
  private static int twoRowBlockHeight;
  private static int oneRowBlockHeight;
  /**
   * Paths are ordered as side/block pairs for row types 3, 2 and 1, so even indices are sides and
   * odd indices are blocks; imageCache uses the same positions.
   */
  private static final String[] imagePaths = new String[] { "/images/ui_3_row_list_side.png", "/images/ui_3_row_list_block.png",
      "/images/ui_2_row_list_side.png", "/images/ui_2_row_list_block.png", "/images/ui_1_row_list_side.png", "/images/ui_1_row_list_block.png" };
  private static Image[] imageCache;

  public static void loadBlockHeights() {
    try {
      // Heights are read from untinted copies; tinting keeps the image size, so they match the
      // cached images drawn later.
      threeRowBlockHeight = Image.createImage(imagePaths[1]).getHeight();
      twoRowBlockHeight = Image.createImage(imagePaths[3]).getHeight();
      oneRowBlockHeight = Image.createImage(imagePaths[5]).getHeight();
    } catch (IOException e) {
    }
  }

  public static final void drawRow(Graphics g, int x, int y, int rowType, int rowWidth) {
    if (rowType != 1 && rowType != 2 && rowType != 3) {
      throw new IllegalArgumentException("Invalid type: " + rowType);
    }
    // Get row side and block image and calculate coordinates
    Image rowSide = getRowSide(rowType);
    Image rowBlock = getRowBlock(rowType);
    // Left side
    g.drawImage(rowSide, x, y, Graphics.LEFT | Graphics.TOP);
    // Right side (flip row side around Y-axis)
    g.drawRegion(rowSide, 0, 0, rowSide.getWidth(), rowSide.getHeight(), Sprite.TRANS_MIRROR, x + rowWidth - 1, y, Graphics.RIGHT | Graphics.TOP);
    // Draw row block in the remaining space
    drawTiledRect(g, rowBlock, 0, x + rowSide.getWidth(), y, rowWidth - rowSide.getWidth() * 2, rowBlock.getHeight());
  }

  private static final Image getRowSide(int rowType) {
    switch (rowType) {
    case 3:
      return loadImage(0, true, true);
    case 2:
      return loadImage(2, true, true);
    case 1:
      return loadImage(4, true, true);
    // drawRow never reaches this, because it rejects other types first.
    default:
      return loadImage(2, true, true);
    }
  }

  private static final Image getRowBlock(int rowType) {
    switch (rowType) {
    case 3:
      return loadImage(1, false, true);
    case 2:
      return loadImage(3, false, true);
    case 1:
      return loadImage(5, false, true);
    default:
      return loadImage(3, false, true);
    }
  }

  public static final int getRowHeight(int rowType) {
    if (rowType != 1 && rowType != 2 && rowType != 3) {
      throw new IllegalArgumentException("Invalid type: " + rowType);
    }
    if (rowType == 1) {
      return oneRowBlockHeight;
    } else if (rowType == 2) {
      return twoRowBlockHeight;
    }
    return threeRowBlockHeight;
  }

  /**
   * The cache is created on first use. On IOException this returns null without caching, so a
   * later call tries again. Cached images keep the colours that were current when they were first
   * loaded.
   */
  private static final Image loadImage(int index, boolean preloadIfNot, boolean tint) {
    if (imageCache == null) {
      imageCache = new Image[imagePaths.length];
    }
    // Return cached version if present
    Image image = imageCache[index];
    if (image == null) {
      // Get new version
      try {
        image = Image.createImage(imagePaths[index]);
        if (tint) {
          image = tintImage(image, DisplayHolder.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND), DisplayHolder.getColor(Display.COLOR_BACKGROUND));
        }
      } catch (IOException e) {
        return null;
      }
      // Update cache
      imageCache[index] = image;
    }
    return image;
  }

  public static final Image tintImage(Image originalImage, int rgbFrom, int rgbTo) {
    int imgW = originalImage.getWidth();
    int imgH = originalImage.getHeight();
    int[] rgb = new int[imgW * imgH];
    int alphaChannel = 0, greyMask = 0;
    // Index 0 holds rgbFrom and index 255 holds rgbTo, so low blue values map toward the
    // highlighted background colour and high ones toward the background colour.
    int[] compositeGradient = makeGradient(rgbFrom, rgbTo, 256);
    originalImage.getRGB(rgb, 0, imgW, 0, 0, imgW, imgH);
    // process each pixel
    for (int i = 0; i < rgb.length; i++) {
      // blue channel selects the gradient entry
      greyMask = rgb[i];
      // Only the low byte (blue) is used, so a grey source maps by brightness; for example, 0x80
      // picks entry 128, about halfway between the two colours.
      greyMask &= 0xFF;
      // preserve alpha channel
      alphaChannel = rgb[i];
      alphaChannel &= 0xFF000000;
      // replace rgb pixel using the gradient
      rgb[i] = compositeGradient[greyMask];
      // mask off alpha channel
      rgb[i] &= 0x00FFFFFF;
      // reattach alpha channel
      rgb[i] |= alphaChannel;
    }
    // Passing true keeps the per-pixel alpha that was reattached above.
    return Image.createRGBImage(rgb, imgW, imgH, true);
  }

  public static void drawTiledRow(Graphics g, Image src, int x, int y, int width, boolean reverse) {
    int srcW = src.getWidth();
    int srcH = src.getHeight();
    int transform = (reverse ? Sprite.TRANS_ROT180 : Sprite.TRANS_NONE);
    int currentX = x;
    // Tiles are not clipped: a width of 50 with a 16-pixel tile draws four tiles that cover 64
    // pixels.
    for (int i = width; i > 0; i -= srcW) {
      g.drawRegion(src, 0, 0, srcW, srcH, transform, currentX, y, Graphics.LEFT | Graphics.TOP);
      currentX += srcW;
    }
  }

  public static void drawTiledRect(Graphics g, Image src, int transform, int x, int y, int width, int height) {
    // save clip regions
    final int[] oldClip = new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    // set new clipping region
    g.clipRect(x, y, width, height);
    int srcW = src.getWidth();
    int srcH = src.getHeight();
    int incrementX;
    int incrementY;
    // Quarter-turn transforms swap the drawn tile's width and height, so the steps use the rotated
    // size.
    if (transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_ROT270 || transform == Sprite.TRANS_MIRROR_ROT90 || transform == Sprite.TRANS_MIRROR_ROT270) {
      incrementX = srcH;
      incrementY = srcW;
    } else {
      incrementX = srcW;
      incrementY = srcH;
    }
    for (int i = height; i > 0; i -= incrementY) {
      int currentX = x;
      // A width of 50 with 16-pixel steps runs for j = 50, 34, 18 and 2: four tiles, with the last
      // one cut by the clip.
      for (int j = width; j > 0; j -= incrementX) {
        g.drawRegion(src, 0, 0, srcW, srcH, transform, currentX, y, Graphics.LEFT | Graphics.TOP);
        currentX += incrementX;
      }
      y += incrementY;
    }
    // restore clip region
    g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
  }

  public static final int[] makeGradient(int rgbFrom, int rgbTo, int steps) {
    int r1, g1, b1;
    int r2, g2, b2;
    int[] gradient; // 24 bit gradients made up of initial colors
    r1 = (rgbFrom >> 16) & 0xFF;
    g1 = (rgbFrom >> 8) & 0xFF;
    b1 = (rgbFrom) & 0xFF;
    r2 = (rgbTo >> 16) & 0xFF;
    g2 = (rgbTo >> 8) & 0xFF;
    b2 = (rgbTo) & 0xFF;
    gradient = new int[steps];
    // This is the weight of the from-colour in thousandths, falling from 1000 toward 0 across the
    // steps.
    int count = 1000;
    for (int i = 0; i < steps; i++) {
      // C = C1*t+C2*(1-t) where t is a percentage between 1 and 0
      gradient[i] = 0;
      gradient[i] += ((r1 * count + r2 * (1000 - count)) / 1000 << 16) & 0xFF0000;
      gradient[i] += ((g1 * count + g2 * (1000 - count)) / 1000 << 8) & 0x00FF00;
      gradient[i] += ((b1 * count + b2 * (1000 - count)) / 1000) & 0xFF;
      // With 256 steps, count is 1000 - 1000/255 = 997 after the first entry and reaches 1000 -
      // 255000/255 = 0 for the last entry, which gives exactly rgbTo.
      count = 1000 - (i + 1) * 1000 / (steps - 1);
    }
    return gradient;
  }
}

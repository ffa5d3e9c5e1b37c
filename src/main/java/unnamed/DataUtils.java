/*
 * Static helpers that load an image from a file URL or an application resource, test whether a
 * file exists, rate-limit garbage collection and encode a boolean as one byte. Failures are logged
 * and turned into null or false instead of being thrown. lastGcTime is the only shared state and
 * is used only by collectGarbage.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class DataUtils {
  /**
   * Time in milliseconds of the last collection collectGarbage ran; starting at 0 lets the first
   * call through.
   */
  private static long lastGcTime = 0L;

  private DataUtils() {
  }

  public static Image loadImage(String name) {
    if (name == null) {
      return null;
    }
    Image result = null;

    if (name.startsWith("file:///")) {
      InputStream inputStream = null;
      FileConnection fileConnection = null;
      try {
        fileConnection = (FileConnection) Connector.open(name, Connector.READ);
        inputStream = fileConnection.openInputStream();
        try {
          result = Image.createImage(inputStream);
          Logger.getInstance().info("util.Tools", "loadImage(String)", "Image '"
              + name + "' loaded");
        } catch (IOException ex) {
          Logger.getInstance().error("util.Tools", "loadImage(String)", ex.getMessage());
        }
      } catch (Exception ex) {
        Logger.getInstance().error("util.Tools", "loadImage(String)", ex.toString());
      } finally {
        try {
          if (inputStream != null) {
            inputStream.close();
          }
        } catch (Exception ignored) {
        }
        try {
          if (fileConnection != null) {
            fileConnection.close();
          }
        } catch (Exception ignored) {
        }
      }
      return result;
    }

    try {
      result = Image.createImage(name);
      Logger.getInstance().info("util.Tools", "loadImage(String)", "Image '" + name
          + "' loaded");
    } catch (IOException e) {
      Logger.getInstance().error("util.Tools", "loadImage(String)", e.getMessage());
      return null;
    }
    return result;
  }

  /**
   * Returns true only when the connection opens and reports an existing file; null paths and any
   * exception give false.
   */
  public static boolean fileExists(String path) {
    if (path == null) {
      return false;
    }

    boolean exists = false;
    FileConnection fileConnection = null;
    try {
      fileConnection = (FileConnection) Connector.open(path, Connector.READ);
      if (fileConnection != null && fileConnection.exists()) {
        exists = true;
      }
    }
    catch (Exception ex) {
      DebugLog.log("[Tools] exception: " + ex.toString());
    } finally {
      try {
        if (fileConnection != null) {
          fileConnection.close();
        }
      } catch (Exception ignored) {
      }
    }

    return exists;
  }

  /**
   * Runs at most once per 5000 ms, for example a call at 3000 ms after the last run is skipped and
   * one at 6000 ms runs; the yield gives other threads a chance to run after the collection.
   */
  public static void collectGarbage() {
    long time = System.currentTimeMillis();
    if (time - lastGcTime > 5000L) {
      lastGcTime = time;
      System.gc();
      Thread.yield();

      Logger.getInstance().debug("util.Tools", "triggerGarbageCollection()", "Garbage collection triggered");
    }
  }

  /**
   * Any non-zero first byte reads as true, and null reads as false; a non-null array needs at
   * least one byte.
   */
  public static boolean decodeBoolean(byte[] text) {
    if (text == null) {
      return false;
    }
    if (text[0] == 0) {
      return false;
    }
    return true;
  }

  /**
   * Writes 1 or 0, the inverse of decodeBoolean.
   */
  public static byte[] encodeBoolean(boolean arg) {
    byte[] result = new byte[1];
    result[0] = (byte) (arg ? 1 : 0);

    return result;
  }
}

package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Debug log with three sinks that can be turned on each: a file in the gallery folder,
 * a serial port and the standard output.
 */
public final class DebugLog {
  private static FileConnection file = null;
  private static OutputStream fileOut = null;
  private static StreamConnection comm = null;
  private static OutputStream commOut = null;
  private static boolean sysout = false;

  private DebugLog() {
  }

  /**
   * Turns the file sink on or off; the log is appended to <code>name.log</code>.
   */
  public static synchronized void enableFileLog(boolean on, String name) throws IOException {
    closeFile();
    if (on) {
      file = (FileConnection) Connector.open(PathProvider.getInstance().getGalleryUri() + "/" + name + ".log");
      if (!file.exists()) {
        file.create();
      }
      fileOut = file.openOutputStream(file.fileSize());
    }
  }

  /**
   * Turns the sink on the given serial port on or off.
   */
  public static synchronized void enableCommLog(boolean on, String port) throws IOException {
    closeComm();
    if (on) {
      comm = (StreamConnection) Connector.open("comm:" + port);
      commOut = comm.openOutputStream();
    }
  }

  public static synchronized void enableSysoutLog(boolean on) {
    sysout = on;
  }

  public static synchronized void log(String text) {
    if (sysout) {
      System.out.println(text);
    }
    write(fileOut, text);
    write(commOut, text);
  }

  public static synchronized void close() {
    closeFile();
    closeComm();
  }

  private static void write(OutputStream out, String text) {
    if (out != null) {
      try {
        out.write((text + "\n").getBytes("UTF-8"));
        out.flush();
      } catch (IOException e) {
      }
    }
  }

  private static void closeFile() {
    close(fileOut, file);
    fileOut = null;
    file = null;
  }

  private static void closeComm() {
    close(commOut, comm);
    commOut = null;
    comm = null;
  }

  private static void close(OutputStream out, Connection connection) {
    try {
      if (out != null) {
        out.close();
      }
      if (connection != null) {
        connection.close();
      }
    } catch (IOException e) {
    }
  }
}

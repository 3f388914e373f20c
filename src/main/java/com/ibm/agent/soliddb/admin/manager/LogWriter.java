/*
 * Writes log lines to a file opened for appending, or to standard output when no file name is
 * given, and copies each line to one extra PrintWriter when one is attached. checkAndArchive
 * rotates the file: once it grows past the size limit it is closed, renamed with a timestamp and
 * ".a" suffix, the oldest archives beyond the count limit are deleted, and a fresh file is opened
 * under the original name. The output methods and checkAndArchive share the instance lock, so a
 * line is never written while the file is being swapped.
 */
package com.ibm.agent.soliddb.admin.manager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

public class LogWriter {
  private String logFile = null;
  private PrintWriter logWriter = null;
  private FileWriter logFileWriter = null;
  /**
   * Used only when a file name is given; the constructor then sets both limits.
   */
  private long maxLogFileSize = 1024*100;
  /**
   * At most one extra writer; addPrintWriter replaces the previous one.
   */
  private PrintWriter extraPrintWriter = null;
  private int maxLogFileNum = -1;

  /**
   * Orders oldest modification time first; equal times fall back to path order so the TreeSet,
   * which drops elements that compare equal, keeps both files.
   */
  static class FileSort implements Comparator {
    public int compare(Object o1, Object o2) {
      File f1 = (File)o1;
      File f2 = (File)o2;
      long time1 = f1.lastModified();
      long time2 = f2.lastModified();
      if (time1 > time2) {
        return 1;
      }
      else if (time1 < time2) {
        return -1;
      }
      else {
        return f1.compareTo(f2);
      }
    }
  }

  /**
   * A null logFile leaves the writer in standard-output mode and ignores both limits.
   */
  public LogWriter(String logFile, long maxLogFileSize, int maxLogFileNum) throws IOException {
    if (logFile != null) {
      this.logFile = logFile;
      this.maxLogFileSize = maxLogFileSize;
      this.maxLogFileNum = maxLogFileNum;
      open();
    }
  }

  public synchronized void printlnTime(String s) {
    // Each line is prefixed with Date.toString in brackets.
    Date date = Calendar.getInstance().getTime();
    if(logFile == null) {
      System.out.println("[" + date + "]" + s);
    }
    else {
      logWriter.println("[" + date + "]" + s);
    }
    if(extraPrintWriter != null) {
      extraPrintWriter.println("[" + date + "]" + s);
    }
  }

  public synchronized void println(String s) {
    if(logFile == null) {
      System.out.println(s);
    }
    else {
      logWriter.println(s);
    }
    if(extraPrintWriter != null) {
      extraPrintWriter.println(s);
    }
  }

  public synchronized void print(String s) {
    if(logFile == null) {
      System.out.print(s);
    }
    else {
      logWriter.print(s);
    }
    if(extraPrintWriter != null) {
      extraPrintWriter.print(s);
    }
  }

  public synchronized void flush() {
    if(logFile == null) {
      System.out.flush();
    }
    else {
      logWriter.flush();
    }
    if(extraPrintWriter != null) {
      extraPrintWriter.flush();
    }
  }

  public void addPrintWriter(PrintWriter writer) {
    extraPrintWriter = writer ;
  }

  public void clearPrintWriter() {
    extraPrintWriter = null;
  }

  /**
   * Returns the archived file name, or null when no rotation was needed or the rename failed; if
   * reopening fails, clearing logFile switches the writer to standard output.
   */
  public synchronized String checkAndArchive() {
    if (overMaxSize()) {
      close();
      String name = archive();
      try {
        open();
        return name;
      }
      catch (IOException e) {
        logFile = null;
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

  /**
   * Append mode, so a reopened file keeps earlier lines.
   */
  private void open() throws IOException {
    if(logFile != null) {
      File stdfile = new File(logFile);
      logFileWriter = new FileWriter(stdfile, true);
      logWriter = new PrintWriter(logFileWriter);
    }
  }

  private boolean overMaxSize() {
    if (logFile == null) {
      return false;
    }
    // A limit of zero or less disables rotation; with a limit of 1024000 a file of 1024001 bytes
    // rotates and one of exactly 1024000 does not.
    if (maxLogFileSize <= 0) {
      return false;
    }
    File f = new File(logFile);
    long size = f.length();
    return size > maxLogFileSize;
  }

  private String archive() {
    if (logFile == null) {
      return null;
    }
    Calendar cal = Calendar.getInstance();
    int yy = cal.get(Calendar.YEAR);
    // Calendar.MONTH counts from 0, so 1 is added; each part below two digits gets a leading zero,
    // giving a fixed-width yyyyMMddHHmmss suffix.
    int mm = cal.get(Calendar.MONTH)+1;
    int dd = cal.get(Calendar.DATE);
    int hh = cal.get(Calendar.HOUR_OF_DAY);
    int min = cal.get(Calendar.MINUTE);
    int sec = cal.get(Calendar.SECOND);
    StringBuffer sb = new StringBuffer(".");
    sb.append(yy);
    if (mm < 10) {
      sb.append("0");
    }
    sb.append(mm);
    if (dd < 10) {
      sb.append("0");
    }
    sb.append(dd);
    if (hh < 10) {
      sb.append("0");
    }
    sb.append(hh);
    if (min < 10) {
      sb.append("0");
    }
    sb.append(min);
    if (sec < 10) {
      sb.append("0");
    }
    sb.append(sec);

    File f = new File(logFile);
    File dir = f.getParentFile();
    if (dir == null) {
      dir = new File(".");
    }
    // Placed beside the log file, so app.log becomes app.log.<timestamp>.a.
    File archived = new File(dir, f.getName() + sb.toString()+".a");
    boolean renamed = f.renameTo(archived);
    if (renamed) {
      // Pruning runs only after a successful rename.
      clearArchive();
      return archived.getName();
    }
    return null;
  }

  private void close() {
    if (logFile == null) {
      return;
    }
    logWriter.flush();
    logWriter.close();
    try {
      logFileWriter.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  // deletes the oldest archived files beyond maxLogFileNum
  private void clearArchive() {
    if (logFile == null) {
      return;
    }
    if (maxLogFileNum == -1) {
      return;
    }
    File f = new File(logFile);
    File dir = f.getParentFile();
    if (dir == null) {
      dir = new File(".");
    }
    String list[] = dir.list();
    if (list == null) {
      return;
    }
    // Archives are a subset of the directory entries, so fewer entries than the limit means
    // nothing to delete.
    if (list.length < maxLogFileNum) {
      return;
    }
    TreeSet<File> files = new TreeSet<File>(new FileSort());
	  for (int i = 0; i < list.length; i++) {
      String fn = list[i];
      File ff = new File(dir, fn);
      if (!ff.isFile()) {
        continue;
      }
      // Only regular files named after the log file plus a dot, and ending in .a, count as
      // archives.
      if (!fn.startsWith(f.getName() + ".") || !fn.endsWith(".a")) {
        continue;
      }
      files.add(ff);
    }
    // Oldest first: with a limit of 3 and 5 archives, excess is 2 and the two oldest are deleted;
    // a limit of 0 deletes every archive, including the one just made.
    int excess = files.size() - maxLogFileNum;
    if (excess > 0) {
      Iterator<File> it = files.iterator();
      int count = 0;
      while (it.hasNext()) {
        if (count == excess) {
          return;
        }
        File ff = it.next();
        ff.delete();
        count++;
      }
    }
  }
}

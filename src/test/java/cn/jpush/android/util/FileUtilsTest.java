package cn.jpush.android.util;

import static org.junit.Assert.*;

import android.app.Application;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
  private Application app;
  private File dir;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    dir = new File(app.getFilesDir(), "msg");
    dir.mkdirs();
  }

  @Test // a message's file is written into its folder, and deleting the folder removes both
  public void writesBytesAndDeletesTheFolderWithItsContents() {
    File file = new File(dir, "page.html");
    assertTrue(FileUtils.writeBytes(file.getPath(), new byte[] {1, 2, 3}, app));
    assertEquals(3, file.length());
    FileUtils.deleteFile(dir.getPath());
    assertFalse(dir.exists());
  }

  @Test
  public void writeBytesNeedsAContextAndSomeBytes() {
    assertThrows(IllegalArgumentException.class, () -> FileUtils.writeBytes("x", new byte[] {1}, null));
    File file = new File(dir, "empty");
    assertFalse(FileUtils.writeBytes(file.getPath(), new byte[0], app));
    assertFalse(file.exists());
  }

  @Test // a failure to create the file escapes as an undeclared IOException, not as false
  public void writeBytesIntoAMissingFolderThrowsTheIOException() {
    Exception e = assertThrows(Exception.class,
        () -> FileUtils.writeBytes(new File(dir, "none/f").getPath(), new byte[] {1}, app));
    assertTrue(e instanceof IOException);
  }

  @Test // stops at new InputStreamReader(in, ""): the blank charset name is unsupported, nothing is read
  public void readLinesStopsAtTheBlankCharset() {
    ByteArrayInputStream in = new ByteArrayInputStream("a\nb\n".getBytes());
    assertTrue(FileUtils.readLines(in).isEmpty());
    assertEquals(4, in.available());
  }

  @Test
  public void writeTextNeedsAContext() {
    assertThrows(IllegalArgumentException.class, () -> FileUtils.writeText("x", "y", null));
  }

  @Test
  public void writeTextWithoutContentMakesNoFile() {
    File file = new File(dir, "t.txt");
    assertFalse(FileUtils.writeText(file.getPath(), "", app));
    assertFalse(file.exists());
  }

  @Test // stops at content.getBytes(""): the file is made but stays empty and the call returns false
  public void writeTextStopsAtTheBlankCharset() {
    File file = new File(dir, "t.txt");
    assertFalse(FileUtils.writeText(file.getPath(), "hello", app));
    assertTrue(file.exists());
    assertEquals(0, file.length());
  }

  @Test // the separator is blank: lastIndexOf("") is the length, so no path has an extension
  public void getExtensionIsEmptyForAnyPath() {
    assertEquals("", FileUtils.getExtension("/a/b.txt"));
    assertEquals("", FileUtils.getExtension(""));
  }

  @Test // the separator is blank: substring(length + 1) is out of bounds for any non-empty path
  public void getFileNameStopsAtTheBlankSeparator() {
    assertThrows(StringIndexOutOfBoundsException.class, () -> FileUtils.getFileName("/a/b.txt"));
    assertEquals("", FileUtils.getFileName(" "));
  }
}

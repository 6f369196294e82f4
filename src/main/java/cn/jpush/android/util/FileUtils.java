/*
 * Provides static file helpers: recursive deletion, reading a stream into trimmed non-blank lines,
 * writing text or bytes over a file, and splitting a path into its last segment or suffix. All of
 * them work directly on java.io files, and a shared table of decoded strings supplies the charset
 * name and message texts.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtils {
    /**
     * Deletes a file, or a directory together with its contents.
     * @param path path
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        // Children are removed before the directory itself because File.delete fails on a
        // non-empty directory. listFiles returns null for an unreadable directory, in which case
        // only the final delete is tried.
        File[] items;
        if (file.isDirectory() && (items = file.listFiles()) != null) {
            for (File item : items) {
                deleteFile(item.getAbsolutePath());
                item.delete();
            }
        }
        file.delete();
    }

    /**
     * get file lines
     * @param inputStream
     * @return ArrayList<String>
     */
    public static ArrayList<String> readLines(InputStream inputStream) {
        final ArrayList<String> linesList = new ArrayList<String>();
        String line = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Both readLines and writeText use the charset named by the first table entry, so text
            // is encoded and decoded the same way.
            inputStreamReader = new InputStreamReader(inputStream, STRINGS[0]);
            bufferedReader = new BufferedReader(inputStreamReader, 2048);
            // Lines are trimmed and blank ones dropped, so "  a \n\n b" yields ["a", "b"].
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                if (!"".equals(line)) {
                    linesList.add(line);
                }
            }
            inputStreamReader.close();
            bufferedReader.close();
        } catch (Exception e) {
            e.getMessage();
            DebugLog.warn();
        }

        return linesList;
    }

    /**
     * write text to file
     * @param filename filename
     * @param content content
     * @return boolean
     */
    public static boolean writeText(String filename, String content, Context context) {
        if (context == null) {
            // A null context is rejected before any other check, so it throws even when filename
            // or content is empty.
            throw new IllegalArgumentException(STRINGS[1]);
        }

        new StringBuilder(STRINGS[2]).append(filename).append(STRINGS[3]).append(content).toString();
        DebugLog.debug();
        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(content)) {
            return false;
        }
        final File file = new File(filename);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try {
                // FileOutputStream opens without append, so any existing content is replaced
                // rather than extended.
                fos = new FileOutputStream(file);
                fos.write(content.getBytes(STRINGS[0]));
                fos.flush();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
            return true;
        } catch (IOException e) {
           DebugLog.error();
            return false;
        }
    }

    /**
     * write to file
     * @param filename filename
     * @param bytes bytes
     * @param context context
     * @return boolean
     */
    public static boolean writeBytes(String filename, byte[] bytes, Context context) {
        try {
            ContextUtils.check(context);
            // A null bytes array throws NullPointerException here, and the catch below passes it
            // on unchanged.
            if (TextUtils.isEmpty(filename) || bytes.length <= 0) {
                return false;
            }
            final File file = new File(filename);
            FileOutputStream fos = null;
            if (!file.exists()) {
                file.createNewFile();
            }
            try {
                fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.flush();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
            return true;
        } catch (Throwable t) {
            // Any Throwable, checked or not, reaches the caller unwrapped. The throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the part of the path from the last separator on.
     * @param filePath filePath
     * @return the suffix, or an empty string
     */
    public static String getExtension(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            final int pos = filePath.lastIndexOf("");
            final int length = filePath.length();
            // The first test rejects a separator at index 0, and the second rejects one that is
            // the final character.
            if (pos > 0 && pos + 1 != length) {
                return filePath.substring(pos, filePath.length());
            }
        }

        return "";
    }

    public static String getFileName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        return filePath.substring(filePath.lastIndexOf("") + 1, filePath.length());
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the unchecked cast lets checked
        // exceptions escape without a throws clause.
        throw (T) thrown;
    }

    // Reverses the XOR obfuscation applied to the stored strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The masks repeat every five characters: index 6 gives 6 % 5 = 1, so its mask is 43.
            switch (i % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Index 0 is the charset name, index 1 is the null-context message, and indices 2 and 3 frame
     * the debug message in writeText.
     */
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

}

/*
 * File helpers over java.io and Commons IO, taking string paths. Most failures are logged through
 * TWXLogger rather than thrown; readTextFile and readJsonObjectFromFile instead pass IOException
 * and JSONException to the caller. cachesPath, recreateDirectory and moveItemFromPath create
 * folders through createDirectory. Every delete goes through FileUtils.deleteQuietly.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class TWXFileKit {

    private TWXFileKit() {
    }

    /** A folder under the app's cache directory, created when missing. */
    public static String cachesPath(String folderName, Context context) {
        // The system may clear the cache directory when storage runs low, so files here can be
        // gone on a later run.
        File folder = new File(context.getCacheDir(), folderName);
        createDirectory(folder.getAbsolutePath());
        return folder.getAbsolutePath();
    }

    /** MD5 of the file's contents as hex, or "" when it can't be read. */
    public static String checksum(String filePath) {
        // try-with-resources closes the stream on failure as well.
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so the byte 0x0a gives "0a" and every MD5 digest comes
                // out as 32 characters.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            TWXLogger.error("Failed to get checksum of " + filePath, e);
            // A missing or unreadable file gives "", which simply fails to match any real
            // checksum.
            return "";
        }
    }

    public static void createDirectory(String path) {
        File folder = new File(path);
        // mkdirs also creates missing parent folders. A path that already exists, even as a plain
        // file, is left as it is.
        if (!folder.exists() && !folder.mkdirs()) {
            TWXLogger.error("Failed to create directory " + path);
        }
    }

    public static void recreateDirectory(String path) {
        // Deleting first means the folder comes back empty.
        deleteRecursive(path);
        createDirectory(path);
    }

    public static void deleteItem(String path) {
        deleteRecursive(path);
    }

    public static void deleteRecursive(String path) {
        deleteRecursive(new File(path));
    }

    public static void deleteRecursive(File file) {
        // deleteQuietly swallows errors and accepts a missing path, so none of the delete methods
        // throw.
        FileUtils.deleteQuietly(file);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /** Size of a file, or of all files under a directory. */
    public static long fileSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        // sizeOfDirectory adds up the files under the folder recursively.
        return file.isDirectory() ? FileUtils.sizeOfDirectory(file) : file.length();
    }

    public static String formattedFileSize(long size) {
        String[] units = {"bytes", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. For example, 1536 gives
        // "1.5 KB", 1023 gives "1023 bytes", and 2048 TB stays "2048.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps '.' as the decimal separator whatever the device language.
        return unit == 0 ? size + " bytes" : String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The names of the entries in a folder; empty when there are none. */
    public static ArrayList<String> listContentsOfPath(String path) {
        String[] names = new File(path).list();
        // list returns null when the path is not a readable folder. Copying into an ArrayList
        // gives the caller a list it can resize, unlike the fixed-size Arrays.asList.
        return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
    }

    /** Moves a file or folder, replacing the target; moving a path onto itself does nothing. */
    public static void moveItemFromPath(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        // Comparing absolute paths stops the delete below from removing the source itself.
        if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return;
        }
        // The target is removed first because the FileUtils moves refuse an existing destination.
        deleteRecursive(to);
        File parent = to.getParentFile();
        if (parent != null) {
            createDirectory(parent.getAbsolutePath());
        }
        try {
            // renameTo fails across file systems; the FileUtils calls then copy and delete
            // instead.
            if (!from.renameTo(to)) {
                if (from.isDirectory()) {
                    FileUtils.moveDirectory(from, to);
                } else {
                    FileUtils.moveFile(from, to);
                }
            }
        } catch (IOException e) {
            // Only logged; the old target was already deleted above.
            TWXLogger.error("Failed to move " + fromPath + " to " + toPath, e);
        }
    }

    public static JSONObject readJsonObjectFromFile(String path) throws IOException, JSONException {
        return new JSONObject(readTextFile(path));
    }

    public static String readTextFile(String path) throws IOException {
        return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
    }
}

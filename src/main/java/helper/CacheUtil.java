/*
 * Reports and clears the app's internal and external cache directories. getCacheSize walks both
 * trees through sizeOf and formats the byte total, while clearCache empties both through
 * deleteContents and leaves the two roots in place.
 */
package helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** The app's cache directories (internal and external, Glide's disk cache among them). */
public class CacheUtil {

    /** Their total size, e.g. "0K", "512.00K", "12.30M". */
    public static String getCacheSize(Context context) throws Exception {
        // A missing external cache, where getExternalCacheDir returns null, adds 0. Example:
        // 1,536,000 bytes is 1500.0 KB, which is past 1024, so the result is 1.46M.
        double kb = (sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir())) / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fK", kb);
        }
        double mb = kb / 1024;
        return mb < 1024 ? String.format(Locale.US, "%.2fM", mb) : String.format(Locale.US, "%.2fG", mb / 1024);
    }

    /** Deletes what the cache directories hold. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // A null directory, a plain file and an unreadable directory all give null here, and that
        // ends the recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // Children are deleted first because File.delete fails on a directory that still holds
            // entries.
            child.delete();
        }
    }
}

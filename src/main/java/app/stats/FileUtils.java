package app.stats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the text as UTF-8, appending or replacing; returns false when the file can't be
     * written.
     */
    public static boolean writeString(File file, String text, boolean append) {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(Charsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's text, or "" when it does not exist or can't be read.
     */
    public static String readString(File file) {
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), Charsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}

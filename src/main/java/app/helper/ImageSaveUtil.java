/*
 * Helpers for picture storage paths and for writing a Bitmap to a JPEG file; saveJpeg builds its
 * target path by appending the file name to getPicturesDir.
 */
package app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ImageSaveUtil {
    public static String getPicturesDir(Context context){
        File picPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return picPath.toString();
    }

    public static String getCameraDir() {
        File file = Environment.getExternalStorageDirectory();
        String path = file.getAbsolutePath();
        return path + "/DCIM/Camera/";
    }

    /**
     * Returns false when the stream cannot be opened, otherwise the result of compress at quality
     * 100; the finally block closes the stream whether compress returns or throws.
     */
    public static boolean saveJpeg(Context context, Bitmap bitmap, String fileName) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream =
                    new FileOutputStream(getPicturesDir(context) + fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } finally {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

package app.helper;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageSaveUtils {

    public static boolean ensureDirectory(File file) {
        if (file == null) return false;
        // An existing path succeeds only if it is a directory; a plain file of that name fails and
        // is left in place.
        if (file.exists()) return file.isDirectory();
        return file.mkdirs();
    }

    public static boolean createFile(File file, boolean deleteWhenExists) {
        if (file == null) return false;

        if (file.exists()) {
            // With deleteWhenExists false, an existing regular file counts as success and keeps
            // its contents.
            if (!deleteWhenExists) return file.isFile();
            if (!file.delete()) return false;
        }

        // getParentFile() is null for a bare relative name, which ensureDirectory treats as
        // failure.
        if (!ensureDirectory(file.getParentFile())) return false;

        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isInvalidBitmap(Bitmap bitmap) {
        return bitmap == null
                || bitmap.isRecycled()
                || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0;
    }

    public static boolean hasWritePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality,boolean recycle) {
        if (isInvalidBitmap(bitmap)) return false;
        if (bitmap.isRecycled()) return false;
        if (!createFile(file, true)) return false;

        boolean ret = false;
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            ret = bitmap.compress(format, quality, outputStream);
            // The bitmap is recycled only after compress returns and only when recycle is set; if
            // opening the file throws, it is left untouched.
            if (recycle && !bitmap.isRecycled()) bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return ret;
    }

    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality,boolean recycle) {
        // JPEG gets the extension JPG; other formats use the enum name, e.g. quality 90 as PNG
        // gives "<millis>_90.PNG".
        String name = Bitmap.CompressFormat.JPEG == format ? "JPG" : format.name();
        String displayName = System.currentTimeMillis() + "_" + quality + "." + name;

        Uri imageUri = null;
        // Below Android Q the file goes straight into the public DCIM directory, which needs
        // WRITE_EXTERNAL_STORAGE; without it null is returned with no toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!hasWritePermission(context)) return null;

            //路径
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File imageFile = new File(root, displayName);
            boolean ret = saveBitmapToFile(bitmap, imageFile, format, quality, recycle);
            if (!ret) return null;

            // The scanner broadcast lets the gallery index the new file.
            if (imageFile.exists()) {
                imageUri = Uri.parse("file://" + imageFile.getAbsolutePath());
                //通知相册更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(imageUri);
                context.sendBroadcast(intent);
            }

            ToastUtil.showCenterToast(context, "保存成功");


        } else {
            String status = Environment.getExternalStorageState();
            Uri tableUri;
            if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
                tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // 获取外部存储Uri
            } else {
                tableUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI; // 获取内部存储Uri
            }
            //准备插入的数据对象
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName); // 图片名
            // MediaStore takes a concrete type only ("image/*" is refused).
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg"); // 图片格式
            // Android Q中不再使用DATA字段，而用RELATIVE_PATH代替
            // 该字段为相对路径
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
            //先放进去一个标记
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            // The row is inserted with IS_PENDING set, so other apps do not see it until the
            // update below clears the flag.
            imageUri = context.getContentResolver().insert(tableUri, contentValues);

            if (imageUri == null) return null;

            OutputStream outputStream = null;
            try {
                outputStream = context.getContentResolver().openOutputStream(imageUri);
                // Only an exception takes the failure path, which deletes the inserted row and
                // returns null.
                bitmap.compress(format, quality, outputStream);

                // 然后进行更新
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0); //非挂起，其他应用可以看到。
                context.getContentResolver().update(imageUri, contentValues, null, null);
                // 提示保存成功
                ToastUtil.showCenterToast(context, "保存成功");

            } catch (Exception e) {
                e.printStackTrace();
                // 失败了，所以把数据库也删掉，
                context.getContentResolver().delete(imageUri, null, null);
                // 提示用户失败
                ToastUtil.showCenterToast(context, "保存失败,请稍候重试");
                imageUri = null;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }
        return imageUri;
    }
}

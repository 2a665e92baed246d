/*
 * Helps pick or capture photos. pickFromGallery opens the system image picker, and
 * getPathFromIntent turns the returned Uri into a path. captureAndGetPath reads the camera file
 * under the current photoFileName, saves a copy under a new name and returns that copy's path, or
 * an empty string on failure.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoChooseManager {
    public final String TAG = "PhotoChooseManager";

    public String photoFileName;

    public PhotoChooseManager() {
        generateFileName();
    }

    public static PhotoChooseManager create(){
        return new PhotoChooseManager();
    }

    public final void generateFileName() {
        // The leading slash lets the name be appended directly to a directory path, as
        // captureAndGetPath does with the pictures directory.
        photoFileName = "/" + System.currentTimeMillis() + ".jpg";
    }

    //从相册返回的Intent中取得图片路径
    public String getPathFromIntent(Context context, Intent intent) {

        Uri uri = intent.getData();

        return CategoryRepository.getPath(context, uri);
    }

    /**
     * 打开相册
     */
    public void pickFromGallery(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 2048);

        // The context must be an Activity, since the result comes back through
        // startActivityForResult.
        Activity mActivity = (Activity) context;
        mActivity.startActivityForResult(intent, requestCode);
    }

    public String captureAndGetPath(Context context){
        String camPath = ImageSaveUtil.getCameraDir();

        Uri uri = FileProvider.getUriForFile(context.getApplicationContext(),"com.hgsx.shortplay.android.youjiaProvider",
                new File(camPath,photoFileName));

        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));

            // A new name is generated after reading, so the saved copy does not reuse the camera
            // file's name.
            generateFileName();
            boolean bResult = ImageSaveUtil.saveJpeg(context,bitmap,photoFileName);

            if(bResult){
                return ImageSaveUtil.getPicturesDir(context) + photoFileName;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}

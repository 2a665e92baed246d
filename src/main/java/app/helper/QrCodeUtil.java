/*
 * Renders text as a square QR code Bitmap with ZXing: the text is encoded straight into a
 * BitMatrix at the requested pixel size, copied into an ARGB pixel array and then onto a new
 * bitmap. An encoding failure returns null.
 */
package app.helper;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public abstract class QrCodeUtil {
    /**
     * 创建二维码
     *
     * @return bitmap
     */
    public static Bitmap createQrBitmap(String context, int widthAndHeight) {
        try {
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8"); //内容所使用字符集编码
            // Level H error correction keeps the code readable when part of it is covered, at the
            // cost of denser modules; MARGIN 1 keeps the quiet border around the code narrow.
            hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hashtable.put(EncodeHintType.MARGIN, 1);
            QRCodeWriter writer = new QRCodeWriter();
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = writer.encode(context, BarcodeFormat.QR_CODE,
                    widthAndHeight, widthAndHeight, hashtable);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixel = new int[widthAndHeight * widthAndHeight];

            // Row-major copy: index y * size + x holds cell (x, y), so with size 200 the cell (5,
            // 2) lands at index 405; set cells become opaque black and the rest opaque white.
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    if (matrix.get(x, y)) {
                        pixel[y * widthAndHeight + x] = 0xff000000;
                    } else {
                        pixel[y * widthAndHeight + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight,
                    Bitmap.Config.ARGB_8888);
            //通过像素数组生成bitmap
            bitmap.setPixels(pixel, 0, widthAndHeight, 0, 0,
                    widthAndHeight, widthAndHeight);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;

        }
    }
}

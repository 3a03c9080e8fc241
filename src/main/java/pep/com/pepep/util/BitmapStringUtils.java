/*
 * Round-trips a Bitmap through a Base64 string. Encoding writes lossless PNG, so the quality value
 * 100 has no effect, and Base64.DEFAULT inserts line breaks; decoding reverses both steps.
 * stringtoBitmap returns null when the bytes are not a decodable image.
 */
package pep.com.pepep.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapStringUtils {
    public static String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        // 转换为字节数组
        byte[] bitmapArray = bStream.toByteArray();
        //转换为字符串
        return Base64.encodeToString(bitmapArray, Base64.DEFAULT);
    }

    public static Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray,
                0, bitmapArray.length);

    }

}

/*
 * Converts between Android types and forms that can be passed to JavaScript: a Bundle becomes a
 * JSONObject, and a Bitmap is turned into a Base64 string and back.
 */
package com.valvotia.creativehealthsdkwx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConvertUtil {

    public static JSONObject convertBundle(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Values are copied in as the Bundle holds them, so nested Bundles or arrays
                // remain Java objects inside the JSON.
                json.put(key, bundle.get(key));
            }
        }
        return json;
    }

    public static Bitmap convertToBitmap(String base64) {
        // Null or empty input returns null. Input that decodes to bytes that are not an image also
        // yields null from BitmapFactory, while malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(base64)) {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        }
        return null;
    }

    public static String convertBitmap(Bitmap bitmap) {
        String resultBase64 = null;
        ByteArrayOutputStream os = null;
        try {
            if (bitmap != null) {
                os = new ByteArrayOutputStream();
                // JPEG at quality 100 discards any alpha channel, so transparent areas do not
                // survive a round trip through convertToBitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes; the DEFAULT flag wraps the output with line breaks.
                resultBase64 = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultBase64;
    }

}

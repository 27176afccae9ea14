// Stand-in for the Neshan SDK's bitmap conversion helper.
package org.neshan.utils;

import org.neshan.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
        return new Bitmap(bitmap);
    }
}

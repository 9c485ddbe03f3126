// Stand-in for the GPU image-filter library's image holder: applies a CPU filter to a bitmap.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {
    private d filter;

    public a_2(Context context) {
    }

    public void a(d filter) {
        this.filter = filter;
    }

    /** Off-screen there is no surface to refresh. */
    public void a() {
    }

    /** A filtered copy of the bitmap. */
    public Bitmap a(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.a(pixels, width, height);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

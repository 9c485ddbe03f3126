// Stand-in for the GPU image-filter library's pixelation filter, on the CPU: square blocks of one colour.
package jp.co.cyberagent.android.gpuimage;

public class ab extends d {
    @Override
    void a(int[] pixels, int width, int height) {
        int block = Math.max(1, Math.round(1 + 100 * strength));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // each block takes the colour at its centre, clamped into the picture
                int cx = Math.min(width - 1, x / block * block + block / 2);
                int cy = Math.min(height - 1, y / block * block + block / 2);
                pixels[y * width + x] = pixels[cy * width + cx];
            }
        }
    }
}

// Stand-in for the GPU image-filter library's box blur, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

public class e extends d {
    @Override
    void a(int[] pixels, int width, int height) {
        int radius = Math.max(1, Math.round(4 * strength));
        float[] kernel = new float[2 * radius + 1];
        Arrays.fill(kernel, 1f / kernel.length);
        convolve(pixels, width, height, kernel);
    }
}

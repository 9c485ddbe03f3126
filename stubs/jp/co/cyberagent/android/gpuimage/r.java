// Stand-in for the GPU image-filter library's Gaussian blur (the "glass" kind), on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class r extends d {
    @Override
    void a(int[] pixels, int width, int height) {
        float sigma = Math.max(0.5f, 4 * strength);
        int radius = (int) Math.ceil(3 * sigma);
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = 0; i < kernel.length; i++) {
            int x = i - radius;
            kernel[i] = (float) Math.exp(-x * x / (2 * sigma * sigma));
            sum += kernel[i];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        convolve(pixels, width, height, kernel);
    }
}

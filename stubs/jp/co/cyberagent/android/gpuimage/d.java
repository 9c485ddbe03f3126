// Stand-in for the GPU image-filter library's filter type, under a name in the package's style:
// the filters here run on the CPU over ARGB pixels instead of on the GPU.
package jp.co.cyberagent.android.gpuimage;

public abstract class d {
    /** 1 is the filter's ordinary strength; 2 is twice as strong. */
    protected float strength = 1f;

    public void a(float strength) {
        this.strength = strength;
    }

    /** Filters the pixels in place. */
    abstract void a(int[] pixels, int width, int height);

    /** Convolves rows, then columns, with the kernel (odd length, weights summing to 1), clamping at the edges. */
    static void convolve(int[] pixels, int width, int height, float[] kernel) {
        int[] tmp = new int[pixels.length];
        pass(pixels, tmp, width, height, 1, width, kernel);
        pass(tmp, pixels, height, width, width, 1, kernel);
    }

    private static void pass(int[] in, int[] out, int length, int lines, int step, int lineStep, float[] kernel) {
        int half = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k < kernel.length; k++) {
                    int j = Math.min(length - 1, Math.max(0, i + k - half));
                    int c = in[base + j * step];
                    float w = kernel[k];
                    a += w * (c >>> 24);
                    r += w * ((c >> 16) & 0xff);
                    g += w * ((c >> 8) & 0xff);
                    b += w * (c & 0xff);
                }
                out[base + i * step] = Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
            }
        }
    }
}

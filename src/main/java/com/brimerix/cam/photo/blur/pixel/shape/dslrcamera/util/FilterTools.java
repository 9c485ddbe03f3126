package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util;

import jp.co.cyberagent.android.gpuimage.d;

public class FilterTools {

    public static class Adjuster {
        private final d filter;

        public Adjuster(d filter) {
            this.filter = filter;
        }

        /** Sets the filter's strength: 100 is its ordinary strength, 200 twice that. */
        public void adjust(int percentage) {
            filter.a(percentage / 100f);
        }
    }
}

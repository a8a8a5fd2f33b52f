/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): called members only. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    boolean destroyed;

    public void destroy() {
        destroyed = true;
    }

    /** The stand-in's images are plain colour fills. */
    static List<Image> images(int color) {
        List<Image> images = new ArrayList<Image>();
        images.add(new Image(color));
        return images;
    }

    public static class Image {
        private final Drawable drawable;

        Image(int color) {
            drawable = new ColorDrawable(color);
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}

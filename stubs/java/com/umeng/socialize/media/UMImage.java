// Stand-in for the Umeng share SDK (not served by Maven Central): an image to share, from a resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * The resource id is dropped in this stub, while Umeng's loads it as the shared image.
     */
    public UMImage(Context context, int resId) {
    }
}

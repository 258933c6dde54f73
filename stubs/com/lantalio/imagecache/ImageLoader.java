// Stand-in for the host app's image cache (com.lantalio.imagecache, the maker's): pictures load in SimpleDraweeView.
package com.lantalio.imagecache;

import android.content.Context;

public class ImageLoader {

    private static ImageLoader sInstance;

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }
}

/*
 * Lazily created singleton that shows network images through Universal Image Loader. A given
 * drawable stands in for empty addresses, during loading and on failure.
 */
package ai.bell.ubao.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载（Universal Image Loader）
 */
public class ImageLoaderUtils {

    private static ImageLoaderUtils instance;

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ImageLoaderUtils getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtils();
        }
        return instance;
    }

    /**
     * 地址为空时显示默认图
     */
    public void getImgFromNetByUrl(String url, ImageView imageView, int defaultResId) {
        // A null or empty URL sets the default image at once, without going through the loader.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResId);
            return;
        }
        // Options are rebuilt on each call and cache the image both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 左侧圆角的封面（RoundCornerImageView 自己裁圆角），地址为空时显示默认图
     */
    public void getImgFromNetByUrlWithLeft(String url, ImageView imageView, int defaultResId) {
        // Loads exactly like getImgFromNetByUrl; no rounding is done here.
        getImgFromNetByUrl(url, imageView, defaultResId);
    }
}

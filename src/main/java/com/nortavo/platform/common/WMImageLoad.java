/*
 * Wraps Universal Image Loader with one set of display options and one loader configuration.
 * Either an image is shown in an ImageView, or it is fetched and handed to a listener. Both entry
 * points call init with a fresh configuration before loading.
 */
package com.nortavo.platform.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class WMImageLoad {

    private static ImageLoader imageLoader;
    /**
     * No placeholder images for loading, an empty URI or failure; images are stretched to the
     * target size, cached in memory and on disk, and rotated per their EXIF data.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnLoading(null) // 设置图片在下载期间显示的图片(URI/drawable/resourceId)
    .showImageForEmptyUri(null) // 设置图片Uri为空或是错误的时候显示的图片(URI/drawable/resourceId)
    .showImageOnFail(null) // 设置图片加载或解码过程中发生错误显示的图片(URI/drawable/resourceId)
    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    .cacheInMemory(true)// 是否緩存都內存中
    .cacheOnDisk(true)// 是否緩存到硬盘
    .considerExifParams(true).build();// 构建完成

    /**
     * Decodes at most 480 by 800 for caching and runs 5 loader threads at priority 3
     * (NORM_PRIORITY 5 minus 2). The newest request is served first (LIFO). Disk files are named
     * by the MD5 of the URI and kept under cache/fo on external storage, with a 5 s connect and 30
     * s read timeout.
     */
    private static ImageLoaderConfiguration getImageLoaderConfiguration(Context ctx) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
                .diskCacheExtraOptions(480, 800, null) // Can slow ImageLoader, use it carefully (Better don't use it)设置缓存的详细信息，最好不要设置这个
                .threadPoolSize(5)// 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2) // 设置当前线程的优先级
                .denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片

                .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5
                // 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(100) // 缓存的文件数量
                .diskCache(new UnlimitedDiskCache(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cache" + File.separator + "fo"))) // 自定义缓存路径
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(ctx, 5 * 1000, 30 * 1000)) // connectTimeout
                // (5 s),
                // readTimeout
                // (30 s)超时时间
                .writeDebugLogs()
                .build();// 开始构建

        return config;
    }

    /**
     * 加载图片
     */
    public static void imageLoaderDisplay(String url, ImageView mImageView, Context ctx,
            ImageLoadingListener listener) {
        // init ImageLoader
        imageLoader = ImageLoader.getInstance();
        // The library ignores init once it has been configured, so only the first call's context
        // and configuration take effect.
        imageLoader.init(getImageLoaderConfiguration(ctx));

        // Logs through android Log directly, so this line appears whatever WMLog.mLogEnable holds.
        Log.e("img_debug", "1234" + url);
        imageLoader.displayImage(url, mImageView, options, listener);
    }

    /**
     * 加载图片,缓存到本地
     */
    public static void imageLoaderDisplay(Context ctx, String url, ImageLoadingListener listener) {
        // init ImageLoader
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(getImageLoaderConfiguration(ctx));
        // Loads without a view and hands the bitmap to the listener, using the configuration's
        // default options from createSimple rather than the options above.
        imageLoader.loadImage(url, listener);
    }
}

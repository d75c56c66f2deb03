/*
 * Builds Universal Image Loader display options and starts image loads into ImageView targets. The
 * fullest LoadImage overloads take resource ids or Drawables. They derive options through
 * customDisplayImageOptions with the same arguments and pass them to the shared ImageLoader
 * singleton, adding a listener only when one is given. Shorter overloads fill in defaults: both
 * memory and disk caching on, and one placeholder reused for several states.
 * AnimateFirstDisplayListener fades an image in the first time a given URI finishes loading, and
 * it keeps a record of the URIs it has seen.
 */
package com.ralroren.ralroren.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * ImageLoader 工具类
 *
 */
public class ImageLoaderUtils {

    /**
     *
     * @param imageUri  图片地址
     * @param imageView
     * @param defaultImageRes  loading时默认显示的图片
     * @param emptyImageRes     图片地址为空时显示的图片
     * @param failImageRes      加载失败显示的图片
     * @param cacheInMemory     是否在内存中缓存
     * @param cacheOnDisk       是否在磁盘中缓存
     * @param displayer         动画效果
     * @param displayImageListener  其他回调函数
     */
    public static void LoadImage(String imageUri,ImageView imageView,int defaultImageRes,int emptyImageRes,int failImageRes,boolean cacheInMemory ,boolean cacheOnDisk ,BitmapDisplayer displayer,ImageLoadingListener displayImageListener){
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(defaultImageRes);
        builder.showImageForEmptyUri(emptyImageRes);
        builder.showImageOnFail(failImageRes);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnDisk);
        builder.considerExifParams(true);
        if (displayer!=null){
            builder.displayer(displayer);
        }
        
        // The options come from customDisplayImageOptions, which applies these same placeholders,
        // cache flags, EXIF handling and optional displayer, then builds them.
        DisplayImageOptions options =customDisplayImageOptions(defaultImageRes, emptyImageRes, failImageRes, cacheInMemory, cacheOnDisk, displayer);
        // A null listener selects the overload without one, so null is never passed through.
        if (displayImageListener!=null){
            ImageLoader.getInstance().displayImage(imageUri, imageView, options, displayImageListener);
        }else {
            ImageLoader.getInstance().displayImage(imageUri, imageView, options);
        }

    }

    /**
     *
     * @param imageUri  图片地址
     * @param imageView
     * @param defaultImageRes  loading时默认显示的图片
     * @param emptyImageRes     图片地址为空时显示的图片
     * @param failImageRes      加载失败显示的图片
     * @param cacheInMemory     是否在内存中缓存
     * @param cacheOnDisk       是否在磁盘中缓存
     * @param displayer         动画效果
     * @param displayImageListener  其他回调函数
     */
    public static void LoadImage(String imageUri,ImageView imageView,Drawable defaultImageRes,Drawable emptyImageRes,Drawable failImageRes,boolean cacheInMemory ,boolean cacheOnDisk ,BitmapDisplayer displayer,ImageLoadingListener displayImageListener){
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(defaultImageRes);
        builder.showImageForEmptyUri(emptyImageRes);
        builder.showImageOnFail(failImageRes);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnDisk);
        builder.considerExifParams(true);
        if (displayer!=null){
            builder.displayer(displayer);
        }
        
        // Drawable placeholders take the same path as resource ids, through the Drawable overload
        // of customDisplayImageOptions.
        DisplayImageOptions options =customDisplayImageOptions(defaultImageRes, emptyImageRes, failImageRes, cacheInMemory, cacheOnDisk, displayer);
        if (displayImageListener!=null){
            ImageLoader.getInstance().displayImage(imageUri, imageView, options, displayImageListener);
        }else {
            ImageLoader.getInstance().displayImage(imageUri, imageView, options);
        }

    } 
    
    /**
     * Turns both caches on and forwards the displayer and listener unchanged.
     */
    public static void LoadImage(String imageUri,ImageView imageView,int defaultImageRes,int emptyImageRes,int failImageRes ,BitmapDisplayer displayer,ImageLoadingListener displayImageListener){
        LoadImage(imageUri, imageView, defaultImageRes, emptyImageRes, failImageRes, true, true, displayer, displayImageListener);
    }
    
    /**
     * Turns both caches on and sets no displayer on the options.
     */
    public static void LoadImage(String imageUri,ImageView imageView,int defaultImageRes,int emptyImageRes,int failImageRes ,ImageLoadingListener displayImageListener){
    	LoadImage(imageUri, imageView, defaultImageRes, emptyImageRes, failImageRes, true, true, null, displayImageListener);
    }
    
    public static void LoadImage(String imageUri,ImageView imageView,int defaultImageRes,int emptyImageRes,int failImageRes){
    	LoadImage(imageUri, imageView, defaultImageRes, emptyImageRes, failImageRes, true, true, null, null);
    }
    
    public static void LoadImage(String imageUri,ImageView imageView,int defaultImageRes,int emptyImageRes,int failImageRes ,BitmapDisplayer displayer){
    	LoadImage(imageUri, imageView, defaultImageRes, emptyImageRes, failImageRes, true, true, displayer, null);
    }
    
	/**
	 * failImageRes doubles as the empty-URI image, so an empty address and a failed load show the
	 * same picture. For example, LoadImage(uri, view, a, b) shows a while loading and b in both
	 * other cases.
	 */
	public static void LoadImage(String imageUri, ImageView imageView,
			int defaultImageRes, int failImageRes) {

		LoadImage(imageUri, imageView, defaultImageRes, failImageRes,
				failImageRes, true, true, null, null);
	}
    
    /**
     * Drawable form of the same rule: failImageRes also serves as the empty-URI image.
     */
    public static void LoadImage(String imageUri,ImageView imageView,Drawable defaultImageRes,Drawable failImageRes){
        LoadImage(imageUri,imageView,defaultImageRes,failImageRes,failImageRes,true,true,null,null);
    }

    /**
     *
     * @param options
     * @param imageUri  图片地址
     * @param imageView
     * @param displayImageListener  其他回调函数
     */
    public static void LoadImage(DisplayImageOptions options,String imageUri,ImageView imageView,ImageLoadingListener displayImageListener){
        if (displayImageListener!=null){
            ImageLoader.getInstance().displayImage(imageUri, imageView, options, displayImageListener);
        }else {
            ImageLoader.getInstance().displayImage(imageUri, imageView, options);
        }

    }

    public static void LoadImage(DisplayImageOptions options,String imageUri,ImageView imageView){
    
    	ImageLoader.getInstance().displayImage(imageUri, imageView, options);
    } 
    
    /**
     * 自定制ImageLoader各种属性
     * @param defaultImageRes  loading时默认显示的图片
     * @param emptyImageRes     图片地址为空时显示的图片
     * @param failImageRes      加载失败显示的图片
     * @param cacheInMemory     是否在内存中缓存
     * @param cacheOnDisk       是否在磁盘中缓存
     * @param displayer         动画效果
     * @return DisplayImageOption option
     */
    public static  DisplayImageOptions customDisplayImageOptions(int defaultImageRes,int emptyImageRes,int failImageRes,boolean cacheInMemory ,boolean cacheOnDisk ,BitmapDisplayer displayer){
        // considerExifParams(true) makes the loader respect EXIF orientation when decoding. The
        // displayer is set only when it is non-null, so otherwise the builder keeps its own
        // default.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(defaultImageRes);
        builder.showImageForEmptyUri(emptyImageRes);
        builder.showImageOnFail(failImageRes);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnDisk);
        builder.considerExifParams(true);
        if (displayer!=null){
            builder.displayer(displayer);
        }
        DisplayImageOptions options = builder.build();
        return options;
    }

    /**
     * 自定制ImageLoader各种属性
     * @param defaultImageRes loading时默认显示的图片
     * @param emptyImageRes     图片地址为空时显示的图片
     * @param failImageRes    加载失败显示的图片
     * @param cacheInMemory     是否在内存中缓存
     * @param cacheOnDisk       是否在磁盘中缓存
     * @param displayer         动画效果
     * @return DisplayImageOption option
     */
    public static  DisplayImageOptions customDisplayImageOptions(Drawable defaultImageRes,Drawable emptyImageRes,Drawable failImageRes,boolean cacheInMemory ,boolean cacheOnDisk ,BitmapDisplayer displayer){
        // Same steps as the resource-id version, with Drawable placeholders.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(defaultImageRes);
        builder.showImageForEmptyUri(emptyImageRes);
        builder.showImageOnFail(failImageRes);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnDisk);
        builder.considerExifParams(true);
        if (displayer!=null){
            builder.displayer(displayer);
        }
        DisplayImageOptions options = builder.build();
        return options;
    }

    /**
     * Reuses defaultImageRes as the empty-URI image and turns both caches on. For example, (a, b,
     * d) yields loading a, empty a, fail b and displayer d.
     */
    public static DisplayImageOptions customDisplayImageOptions(int defaultImageRes,int failImageRes,BitmapDisplayer displayer){
        return customDisplayImageOptions(defaultImageRes, defaultImageRes, failImageRes, true, true, displayer);
    }

    /**
     * Same as the three-argument form, without a displayer.
     */
    public static DisplayImageOptions customDisplayImageOptions(int defaultImageRes,int failImageRes){
        return customDisplayImageOptions(defaultImageRes, defaultImageRes, failImageRes, true, true, null );
    } 
    


    /**
     * Meant to be shared across loads. A single instance remembers every URI it has faded in, so a
     * reused instance skips the fade for images it has already shown.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because completion callbacks for different loads all touch it. Entries are
         * only ever added, so the list grows by one per distinct URI and contains() scans it
         * linearly.
         */
        private final  List<String>	displayedImages	= Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was decoded, so there is no animation and no record.
            if (loadedImage != null) {
                // The target view must be an ImageView; any other view makes this cast throw.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 ms and then records the URI, so later
                    // completions for the same URI appear without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

		/**
		 * Returns the live list itself, not a copy. Clearing it lets already-seen URIs fade in
		 * again.
		 */
		public List<String> getDisplayedImages() {
			return displayedImages;
		}
    }
}

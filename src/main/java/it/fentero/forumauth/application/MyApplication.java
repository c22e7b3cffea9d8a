/*
 * Does process-wide setup when the app starts and keeps shared state in static fields that any
 * class can read without a reference. onCreate makes the mastForumCache folder under the app cache
 * directory, stores the application context, then configures the ImageLoader singleton that
 * WebImageView uses. The signed-in user lives in a static field that Topic reads to find the
 * user's own posts.
 */
package it.fentero.forumauth.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.fentero.forumauth.beans.Utente;

import java.io.File;

public class MyApplication extends Application {
	
	private static File imageCacheDir;
	private static ImageLoaderConfiguration imageLoaderConfig;
	private static Context context;
	
	private static DisplayImageOptions displayImageOptions;
	
	private static Utente utente;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// The folder must exist before initImageLoader runs, because the disc cache is built on
		// imageCacheDir.
		imageCacheDir = new File(getApplicationContext().getCacheDir(), "mastForumCache");
		if (!imageCacheDir.exists()) {
			imageCacheDir.mkdir();
		}
		
		context = getApplicationContext();
		
		initImageLoader();
	}
	
	private void initImageLoader() {
		// RGB_565 stores 2 bytes per pixel and has no alpha channel.
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Five loader threads run at priority 4 (MIN_PRIORITY 1 + 3), and the memory cache is 10 *
		// 1024 * 1024 = 10,485,760 bytes.
		imageLoaderConfig = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(5)
				.threadPriority(Thread.MIN_PRIORITY + 3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(10 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(imageCacheDir))
				.defaultDisplayImageOptions(displayImageOptions)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
		ImageLoader.getInstance().init(imageLoaderConfig);
	}

	


	public static File getImageCacheDir() {
		return imageCacheDir;
	}
	
	public static Utente getUtente() {
		return utente;
	}

	public static void setUtente(Utente u) {
		MyApplication.utente = u;
	}
	
	public static void removeUtente() {
		// After this, getUtente returns null, and Topic's reply lookups find nothing.
		MyApplication.utente = null;
	}

	
}

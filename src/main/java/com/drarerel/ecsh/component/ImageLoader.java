/*
 * DisplayImage shows a memory-cached bitmap at once; otherwise it shows the placeholder and queues
 * a load on a shared pool of five threads. loadBitmap reads the disk file named by fileName(url),
 * downloading it when missing unless only the cache may be used, then decodes it. The result goes
 * into the memory cache and is posted to the main thread, where it is set only if the view's tag
 * still holds that url. The memory cache and pool are static and shared by every loader; each
 * loader has its own handler and disk directory.
 */
package com.drarerel.ecsh.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.drarerel.ecsh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 功 能 ：网络图片加载，内存缓存 + 磁盘缓存(getCacheDir()/image)
*/
public class ImageLoader
{
	private final static String TAG = "ecshdata";

	/**
	 * 内存缓存. Static, because every adapter makes its own loader. Holds up to an eighth of the
	 * heap, counted in bytes.
	 */
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8))
	{
		@Override
		protected int sizeOf(String key, Bitmap bitmap)
		{
			// Same byte unit as the limit: a 256 MB heap gives 33554432 bytes, room for eight
			// 1024×1024 ARGB_8888 bitmaps of 4194304 bytes each.
			return bitmap.getByteCount();
		}
	};

	/**
	 * At most five loads run at once; further requests wait in the pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	/**
	 * Bound to the main looper whatever thread made the loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private File cacheDir;

	public ImageLoader(Context context)
	{
		cacheDir = new File(context.getCacheDir(), "image");
		// Creates the folder when needed; an existing one is left as it is.
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView, boolean loadOnlyFromCache)
	{
		DisplayImage(url, imageView, loadOnlyFromCache, R.drawable.adapter_img_placeholder);
	}

	/**
	 * Must be called on the UI thread. The placeholder shows for a null, empty or non-http url,
	 * while loading, and when loading fails. The view is tagged with the url, and a result is set
	 * only while the tag still matches, so a reused view never gets an older picture. A url may
	 * end in a "!size" tail; it is fetched and cached as it is.
	 */
	public void DisplayImage(final String url, final ImageView imageView,
			final boolean loadOnlyFromCache, int placeholder)
	{
		// Tagged before any early return, so even a cache hit or a bad url stops an older pending
		// load from landing on this view.
		imageView.setTag(url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholder);
		// A local path or an empty string keeps the placeholder and starts no load.
		if (url == null || !url.startsWith("http"))
		{
			return;
		}
		executor.execute(new Runnable()
		{
			public void run()
			{
				final Bitmap loaded = loadBitmap(url, loadOnlyFromCache);
				// On failure the placeholder set earlier stays.
				if (loaded == null)
				{
					return;
				}
				// Cached before the tag check, so a load whose view was reused still serves later
				// displays of the same url.
				memoryCache.put(url, loaded);
				handler.post(new Runnable()
				{
					public void run()
					{
						if (url.equals(imageView.getTag()))
						{
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads the cached file, downloading it first when it is missing. Returns null when the
	 * image cannot be had or decoded.
	 */
	private Bitmap loadBitmap(String url, boolean loadOnlyFromCache)
	{
		File imageFile = new File(cacheDir, fileName(url));
		if (!imageFile.exists())
		{
			// Cache-only mode never touches the network.
			if (loadOnlyFromCache)
			{
				return null;
			}
			File tmpFile = null;
			HttpURLConnection conn = null;
			try
			{
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					Log.d(TAG, "图片下载失败,HTTP " + conn.getResponseCode() + ": " + url);
					return null;
				}
				// A download goes to its own temporary file and is renamed when complete, so a
				// partial file is never read as the cached image.
				tmpFile = File.createTempFile("img", null, cacheDir);
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
				tmpFile.renameTo(imageFile);
			} catch (IOException e)
			{
				Log.d(TAG, "图片下载失败: " + url + " " + e);
				if (tmpFile != null)
				{
					tmpFile.delete();
				}
				return null;
			} finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}
		}
		Bitmap bitmap = null;
		try
		{
			// decodeFile returns null for a file that is not a picture.
			bitmap = BitmapFactory.decodeFile(imageFile.getPath());
		} catch (OutOfMemoryError err)
		{
			Log.d(TAG, "图片太大: " + url);
			// The file is kept, so the next display tries to decode it again.
			return null;
		}
		// A file that is no picture is dropped, so the next display fetches it again.
		if (bitmap == null)
		{
			imageFile.delete();
		}
		return bitmap;
	}

	/**
	 * The cache file name is the MD5 of the whole url, "!size" tail included.
	 */
	private static String fileName(String url)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// Signum 1 keeps the number positive; hex drops leading zeros, so names can be shorter
			// than 32 characters.
			return new BigInteger(1, digest).toString(16);
		} catch (Exception e)
		{
			// Falls back to the string hash, which may be negative, when MD5 or UTF-8 is
			// unavailable.
			return String.valueOf(url.hashCode());
		}
	}
}

/*
 * Loads images on a thread pool and hands each result to a callback on the thread that asked for
 * it. loadDrawable creates a Handler on the calling thread and queues a task. The task calls
 * loadImageFromUrl, stores the result as a soft reference in the map keyed by URL, and posts it
 * back through the handler. loadImageFromUrl derives a cache file from the URL and reads it if a
 * non-empty copy exists. Otherwise it downloads the image to a temporary file and renames it into
 * place.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarerel.ecsh.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * 功 能 ：图片异步加载
*/
public class AsyncImageLoader
{
	/**
	 * 图片缓存
	 **/
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final static String TAG = "business";
	private ThreadPoolExecutor executor = null;
	/**
	 * One unbounded queue is used by every executor built here; with an unbounded queue a
	 * ThreadPoolExecutor does not grow past its core size.
	 */
	private BlockingQueue queue = new LinkedBlockingQueue<Runnable>();

	public AsyncImageLoader()
	{
		// Defaults are 30 core threads, and a one-second keep-alive that applies only to threads
		// above the core count.
		executor = new ThreadPoolExecutor(30, 50, 1, TimeUnit.SECONDS, queue);
	}

	public AsyncImageLoader(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime)
	{
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, TimeUnit.SECONDS, queue);
	}

	public AsyncImageLoader(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit)
	{
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, unit, queue);
	}

	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback imageCallback)
	{
		if (imageCache.containsKey(imageUrl))
		{
			
		}

		// Created with no Looper argument, the Handler binds to the calling thread, so
		// loadDrawable must be called on a thread with a Looper, such as the main thread.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Log.d("ecshdata", "msg:" + msg.obj + ",imageUrl:" + imageUrl);
				// A failed load gives a null drawable, and that never reaches the callback.
				if (msg.obj != null)
				{
					imageCallback.imageLoaded((Drawable) msg.obj, imageUrl);
				}
			}
		};
		Log.d("ecshdata", "runnable");
		executor.execute(new Runnable()
		{
			public void run()
			{
				Drawable drawable = loadImageFromUrl(context, imageUrl);
				// Worker threads write to the map at the same time, and HashMap is not
				// thread-safe, so writes lock on it.
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		// Always returns null; the image arrives only through the callback.
		return null;
	}

	public static Drawable loadImageFromUrl(Context context, String url)
	{
		Drawable d = null;
		
		if(url == null){
			return null;
		}else{
			Log.d("ecshdata", "imageUrl:" + url);
		}
		
		String imageSize = "";
		String imageName = "";
		if(url != null && url.length() != 0){
			imageName = url.substring(url.lastIndexOf("/")+1);
			
			int pos = imageName.lastIndexOf("!");
			
			if(pos > 0){
				//带有尺寸信息的文件名
				imageSize = imageName.substring(pos);
				imageName = imageName.substring(0, pos);
			}
			
		}
		
		File imageDir = Common.getsdCardPath("/"+Common.getModule(context)+"/image/"+imageSize+"/");
		//未找到外部缓存目录，则需要使用内部目录
		if(imageDir == null) 
		{
			// With no external directory, images go under the app's data directory, in "image/"
			// plus the size.
			imageDir = new File(context.getCacheDir().getParentFile().toString() + "/image/" + imageSize);
	
	        try{
		        if(!imageDir.exists()){
		        	imageDir.mkdirs();	
		        }
	        }catch (Exception e2){
	        	Log.d("ecshdata", imageDir.toString() + "目录创建失败");
	        	// If creating the directory throws, the plain cache directory is used and the size
	        	// goes back onto the name, e.g. "a.jpg!200x200".
	        	imageDir = context.getCacheDir();
	        	imageName += imageSize;
	        }
		}
		
		String imagePath = imageDir + "/" + imageName;
		
		Log.d("ecshdata", "imagePath = " + imagePath);
		
		
		File imageFile = new File(imageDir, imageName);
		boolean isLocalImg = false;
		long fileSize = 0;
		if(imageFile != null){
			fileSize = imageFile.length();
			// A URL without "http" is treated as relative and prefixed with the image path from
			// Common.
			if(url.indexOf("http") < 0){
				url = Common.getImagePath(context) + url;
			}
			// A file counts as cached only if it exists, is not a directory and has more than zero
			// bytes.
			if(imageFile.exists() && !imageFile.isDirectory() && fileSize > 0){
		        isLocalImg = true;
			}
		}
		
		if(isLocalImg){
			Log.d("ecshdata", "图片存在,本地读取,URL: " + imageFile.toString());
			try {
				d = Drawable.createFromPath(imageFile.toString());
			} catch (OutOfMemoryError err)
			{
				err.printStackTrace();
				Log.d("nimei", "文件太大啦~");
			}
		}
		else
		{
			try
			{
				Log.d("ecshdata", "图片不存在,远程读取,URL: " + url);
				InputStream is = new URL(url).openStream();
				
		        // Downloading to "_tmp" and renaming afterwards means the final name never points
		        // to a half-written file, which the size check above would otherwise take as
		        // cached.
		        File tmpFile = new File(imageDir, imageName + "_tmp");

		        FileOutputStream fos = null;
				try
				{
					fos = new FileOutputStream(tmpFile);
					// The stream is copied one byte at a time until read() returns -1.
					int tmp = is.read();
					while (tmp != -1)
					{
						fos.write(tmp);
						tmp = is.read();
					}
				} finally
				{
					if (fos != null)
						fos.close();
					is.close();
				}
				Log.d("nimei", "文件读取完成，重命名");
				tmpFile.renameTo(imageFile);
				Log.d("nimei", "文件读取完成，重命名完成");
				try
				{
					d = Drawable.createFromPath(imageFile.toString());
				} catch (OutOfMemoryError err)
				{
					err.printStackTrace();
					Log.d("nimei", "文件太大..");
				}
			} catch (IOException e)
			{
				// Download and save errors are only logged; the method then returns null.
				Log.d("ecshdata", e.toString() + "图片下载及保存时出现异常~~~!!!");
				if(url.indexOf(Common.getHostName()) > 0){
					
				}
			}
		}
		
		return d;
	}

	// 回调接口
	public interface ImageCallback
	{
		/**
		 * Called on the handler's thread with a non-null drawable and the URL it was requested
		 * for.
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}

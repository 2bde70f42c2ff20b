/*
 * Loads remote bitmaps one at a time into ImageViews or bitmap lists, with an optional in-memory
 * cache keyed by URL. The load methods serve a cache hit at once and otherwise call queue, which
 * drops an older pending entry for the same receiver, appends a RemoteBitmap and calls loadNext.
 * loadNext starts work only while _isBusy is false. downloadImage passes the URL to
 * AsyncHttpDownloader, and each callback path clears _isBusy and calls loadNext again, so the
 * queue drains one download after another.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/** * A class for Loading remote Bitmaps from Urls
 **/
public class ImageLoader
{
	/**
	 * While true, get and cachedBitmapForUrl return null, so every load goes through the queue;
	 * downloaded bitmaps are still stored in the map.
	 */
	private static final boolean HIDE_RESULTS = false;
	
	/**
	 * Pending requests in arrival order; loadNext takes from the head.
	 */
	private Queue<RemoteBitmap>		_queue;
	
	/**
	 * Keyed by the exact url string and filled only for requests made with cache true; entries
	 * leave only when clearCache replaces the whole map.
	 */
	private HashMap<String, Bitmap> _urlToBitmapHash;
	/**
	 * Set by loadNext when an entry is taken and cleared when it is done: in imageDownloaded, on a
	 * failed download or for an entry without url. While it is true, loadNext returns without
	 * starting anything.
	 */
	private boolean                 _isBusy;
	
	public ImageLoader()
	{
		super();
		_urlToBitmapHash = new HashMap<String, Bitmap>();
		_queue = new LinkedList<RemoteBitmap>();
		_isBusy = false;
	}
	
	public void load(ImageView image, String url, boolean cache)
	{
		load(image, url, cache, false);
	}
	
	/**
	 * A null view or url is logged and dropped without queueing. A cache hit sets the bitmap
	 * before returning; a miss is delivered later by the queue.
	 */
	public void load(ImageView image, String url, boolean cache, boolean scale)
	{
		if (image == null)
		{
			Log.e("ImageLoader", "ImageView is null");
		}
		else if (url == null)
		{
			LogUtil.d("ImageLoader", "Image url is null");
		}
		else if (cachedBitmapForUrl(url) != null)
		{
			LogUtil.d("ImageLoader", String.format("Cached %s", url));
			image.setImageBitmap(cachedBitmapForUrl(url));
		}
		else
		{
			queue(image, url, cache, scale);
		}
	}
	
	public void load(ImageView image, String url)
	{
		load(image, url, false);
	}
	
	
	/**
	 * A cache hit appends only when collection is non-null, but a miss is queued even for a null
	 * collection, so the bitmap is still downloaded and, with cache true, stored.
	 */
	public void load(List<Bitmap> collection, String url, boolean cache)
	{
		if (cachedBitmapForUrl(url) != null)
		{
			if (collection != null)
			{
				collection.add(cachedBitmapForUrl(url));
			}
		}
		else
		{
			queue(collection, url, cache);
		}
	}
	
	public void load(List<Bitmap> collection, String url)
	{
		load(collection, url, false);
	}
	
	/**
	 * Only queued entries are removed; a request for the same view that is already downloading
	 * still finishes and sets its bitmap before this one does.
	 */
	public void queue(ImageView image, String url, boolean cache, boolean scale)
	{
		removeDuplicateFromQueue(image, url);
		_queue.add(new RemoteBitmap(image, url, null, cache, scale));
		loadNext();
	}
	
	public void queue(List<Bitmap> collection, String url, boolean cache)
	{
		removeDuplicateFromQueue(collection, url);
		_queue.add(new RemoteBitmap(collection, url, null, cache));
		loadNext();
	}
	
	/**
	 * Removes at most one entry: with non-null obj, the first whose image equals obj; only when
	 * obj is null, the first with the same url. Returns whether an entry was removed.
	 */
	private boolean removeDuplicateFromQueue(Object obj, String url)
	{
		boolean result = false;
		Iterator<RemoteBitmap> iter = _queue.iterator();
		if (obj != null)
		{
			while (iter.hasNext()) {
				RemoteBitmap tmp = iter.next();
				if (tmp.image != null && tmp.image.equals(obj))
				{
					iter.remove();
					result = true;
					break;
				}
			}
		}
		else if (url != null)
		{
			while (iter.hasNext()) {
				RemoteBitmap tmp = iter.next();
				if (tmp.url.equals(url))
				{
					iter.remove();
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * A download already running keeps _isBusy set and still calls loadNext when it ends, which
	 * then finds the new empty queue.
	 */
	public void clearQueue()
	{
		_queue = new LinkedList<RemoteBitmap>();
	}
	
	/**
	 * Bitmaps already handed to views or lists stay where they are.
	 */
	public void clearCache()
	{
		Log.i("ImageLoader", "Cache was emptied");
		_urlToBitmapHash = new HashMap<String, Bitmap>();
	}
	
	public void cancel()
	{
		clearQueue();
	}
	
	/**
	 * Entries without a url or already cached are finished here and the method calls itself for
	 * the next one, so a run of cache hits recurses once per entry.
	 */
	private void loadNext()
	{
		Iterator<RemoteBitmap> iter = _queue.iterator();
		if (!_isBusy && iter.hasNext())
		{
			_isBusy = true;
			RemoteBitmap group = iter.next();
			iter.remove();
			if (group.url == null)
			{
				Log.e("ImageLoader", "No image URL to load");
				_isBusy = false;
				loadNext();
			}
			else
			{
				// A url can be cached after its entry was queued: two views queued for the same
				// url with cache true need one download, and the second is served here.
				if (cachedBitmapForUrl(group.url) != null)
				{
					group.setReceiverBitmap(cachedBitmapForUrl(group.url));
					_isBusy = false;
					loadNext();
				}
				else
				{
					downloadImage(group);
				}
			}
		}
	}
	
	/**
	 * _isBusy stays true until a callback runs; Handle goes through imageDownloaded and
	 * HandleException resets it directly, and both call loadNext.
	 */
	private void downloadImage(final RemoteBitmap remoteBitmap)
	{
		AsyncHttpDownloaderCallback callback = new AsyncHttpDownloaderCallback()
		{
			@Override
			public void Handle(byte[] result)
			{
				Log.d("Lanmetra ImageLoader", "Image Loaded: " + remoteBitmap.url);
				imageDownloaded(result, remoteBitmap);
			}

			@Override
			public void HandleException(Exception exception)
			{
				Log.e("Lanmetra ImageLoader", "Error loading " + remoteBitmap.url + ":" + exception.toString());
				_isBusy = false;
				loadNext();
			}
		};
		AsyncHttpDownloader downloader = new AsyncHttpDownloader(callback);
		Log.d("Lanmetra ImageLoader", "Loading image from: " + remoteBitmap.url);
		downloader.execute(remoteBitmap.url);
	}
	
	private void imageDownloaded(byte[] result, RemoteBitmap remoteBitmap)
	{
		// Scaling uses the view's width at the moment the download finishes. A view not laid out yet
		// (width 0) or bytes that are no image (a null bitmap) leave the bitmap unscaled.
		Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
		if (remoteBitmap.shouldScale && remoteBitmap.image != null && remoteBitmap.image.getWidth() > 0 && bitmap != null)
		{
			bitmap = scaleBitmap(remoteBitmap.image.getWidth(), bitmap);
		}
		remoteBitmap.bitmap = bitmap;
		// If decoding failed, null is stored; cachedBitmapForUrl treats that as a miss, so later
		// requests for the url download again.
		if (remoteBitmap.shouldCache)
		{
			_urlToBitmapHash.put(remoteBitmap.url, remoteBitmap.bitmap);
		}
		// The receiver gets the bitmap even when it is null: a view is cleared and a list gets a
		// null element.
		remoteBitmap.setReceiverBitmap();
		_isBusy = false;
		loadNext();
	}
	
	/**
	 * Reads the cache directly; returns null for urls never cached.
	 */
	public Bitmap get(String url)
	{
		if (HIDE_RESULTS) {
			return null;
		}
		
		return _urlToBitmapHash.get(url);
	}
	
	private Bitmap cachedBitmapForUrl(String url) 
	{
		if (HIDE_RESULTS) {
			return null;
		}
		
		return _urlToBitmapHash.get(url);
	}
	
	/**
	 * Scales the width to newWidth and the height by the same factor. Example: 600x400 to width
	 * 300 gives scaleWidth 0.5, ratio 2, newHeight 200, scaleHeight 0.5.
	 */
	private Bitmap scaleBitmap (int newWidth, Bitmap bitmap) 
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth;
		float scaleHeight;
		float ratio;
		// calculate the scale
		scaleWidth = ((float)newWidth) / width;
		// only scaleHeight if width does
		ratio = ((float)bitmap.getWidth()) / newWidth;
		int newHeight = (int)(height / ratio);
		scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * One pending request; each constructor sets exactly one receiver, image or collection, and
	 * bitmap holds the result after download.
	 */
	private class RemoteBitmap
	{
		public List<Bitmap>	collection;
		public ImageView	image;
		public String		url;
		public Bitmap		bitmap;
		public boolean		shouldCache;
		public boolean		shouldScale;
		
		public RemoteBitmap(ImageView image, String url, Bitmap bitmap, boolean cache, boolean scale)
		{
			this.image = image;
			this.url = url;
			this.bitmap = bitmap;
			this.shouldCache = cache;
			this.shouldScale = scale;
		}
		
		public RemoteBitmap(List<Bitmap> collection, String url, Bitmap bitmap, boolean cache)
		{
			this.collection = collection;
			this.url = url;
			this.bitmap = bitmap;
			this.shouldCache = cache;
			this.shouldScale = false;
		}
		
		public void setReceiverBitmap() {
			setReceiverBitmap(bitmap);
		}
		
		/**
		 * Delivers to whichever receiver is set; with neither set, nothing happens.
		 */
		public void setReceiverBitmap(Bitmap bitmap) {
			if (collection != null) {
				collection.add(bitmap);
			}
			setImageBitmap(bitmap);
		}
		
		public void setImageBitmap(Bitmap bitmap) {
			if(image != null) {
				image.setImageBitmap(bitmap);
			}
		}
	}
}

package main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gr.evtabex.android.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import ui.Helper;

/**
 * Loads images into views by looking in a memory cache of soft references, then the local binary
 * cache, then the network, with a placeholder shown until a bitmap is ready.
 */
public class DownloadImages {
    private String TAG = "DownloadImages";
    private Vector<DownloadImage> _downloadQueue;
    private HashMap<String, SoftReference<Bitmap>> _memoryCache;
    private CachedBinary _sdCardCache;
	private int _roundPixel;
	private Resources _resources;
	
	public DownloadImages(Context context) {
		this._resources = context.getResources();
		this._memoryCache = new HashMap<String, SoftReference<Bitmap>>();
		this._sdCardCache = new CachedBinary(context);
		this._downloadQueue = new Vector<DownloadImage>();
		/**
		 * This is the size that the image should be rounded
		 */
        this._roundPixel = Helper.convertDpToPixel(context, 24);
    }
	
	public void downloadRounded(String url, View imageView) {
        download(url, imageView, bitmap -> Helper.roundedCorner(bitmap, _roundPixel));
    }

    public void download(String url, View imageView) {
        download(url, imageView, null);
    }
	/**
	 * @param url = The URL where this function should get the
	 *            Image . This function will looking for this Image in
	 *            this sequence : 1]Device Memory 2]Sd Card 3]
	 *            Remote Server. Until the Image is available a
	 *            default Image is shown.
	 * @param imageView = The <ImageView> where this function will
	 *                   set the Downloaded Image. This can be a valid
	 *                   <ImageView : android.widget > reference
	 *                   or a TextView in case you want to set
	 *                   the Image on the .setCompoundDrawablesWithIntrinsicBounds
	 *                   of the TextView
	 */
    public void download(String url, View imageView, Operation operation) {
        // Validating the Url
        if (url == null || url.equalsIgnoreCase("") || !Utils.isUrl(url))
            return;
        // Spaces are encoded before the url is used as the view tag and hashed, so the tag, the
        // cache key and the task's url all agree.
        final String newUrl = url.replaceAll(" ", "%20");
        //Saving the Url as Tag so we can determine later if this is the correct image which must be applied to this View.
        imageView.setTag(newUrl);
		// The md5 of the encoded url is the key shared by the memory cache, CachedBinary and
		// DownloadImage.md5Url.
		String hashedUrl = Utils.md5(newUrl);
		if (_memoryCache.containsKey(hashedUrl)) {
            Bitmap cached = _memoryCache.get(hashedUrl).get();
            if (cached != null) {
                try {
                    if(Data.DEBUG)
					    Log.d(TAG, "[Memory Cache] Request "+newUrl);
                    updateBitmapToView(imageView, cached, operation);
                } catch (Error e) {
                }
            } else {
                // An empty local hash is treated as a download still running, so only the
                // placeholder is shown and no new task is queued.
                if (_sdCardCache.getLocalHash(hashedUrl).equalsIgnoreCase("")) {
                    try {
                        if(Data.DEBUG)
                            Log.d(TAG, "A Download Already started for : " + newUrl);

                        // Put a default Image until the Download is completed
                        updateBitmapToView(imageView, null, operation);
                    } catch (Error e) {
                    }
                } else { // Image is locally availbale
                    try {
                        Bitmap bitmap;

                        byte[] cachedBytes = _sdCardCache.getResource(hashedUrl);
                        bitmap = BitmapFactory.decodeByteArray(cachedBytes, 0, cachedBytes.length);
                        // This refills the memory entry whose soft reference was cleared, so the
                        // next request skips decoding.
                        _memoryCache.put(hashedUrl, new SoftReference<>(bitmap));
                        updateBitmapToView(imageView, bitmap, operation);
                        if(Data.DEBUG)
							Log.d(TAG, "[SdCard Cache] Request "+newUrl);
                    } catch (Error e) {
                    }
                }

            }
        } else {
            try {
				if(Data.DEBUG)
					Log.d(TAG, "[No Cached] Request "+newUrl);
                // A new DownloadImage is built on every call, so downloadNext always takes its add
                // branch from here.
                downloadNext(new DownloadImage(imageView, newUrl, operation));

                // The placeholder is set after queueing; onPostExecute replaces it only if the
                // view's tag still holds this url.
                updateBitmapToView(imageView, null, operation);
            } catch (Error e) {
            }
        }
    }

	/**
	 * This function will try to check
	 * if the image exists in the Image Cache(Device Memory). If it exists it will return it otherwise it will
	 * return null .
	 * 
	 * @param url
	 *            the URL of the image
	 * @return Bitmap
	 *             The needed bitmap
	 */
	public Bitmap getCachedImage(String url) {
		// The url is hashed with the space encoding that download applies. Null is returned when
		// there is no entry and when its soft reference was cleared.
		String hashedUrl = Utils.md5(url.replaceAll(" ", "%20"));
		if (_memoryCache.containsKey(hashedUrl)) {
			return _memoryCache.get(hashedUrl).get();
		}
		return null;
	}
	 /**
	 * This Function will handle the creation of the Downloads and the
	 * Number of the Total Downloads allowed . At most 5 Downloads
	 * run in parallel.
	 * 
	 */
	private synchronized void downloadNext(DownloadImage downloadImage) {
        // With a new task it is queued and started only if the queue then holds fewer than 5
        // entries; with 4 already queued, the fifth waits as PENDING. With a finished task it is
        // removed and the newest PENDING task is started; if none is pending, the status check
        // below starts nothing.
        DownloadImage downloadImageTask = null;

        if (_downloadQueue.contains(downloadImage)) {
            _downloadQueue.remove(downloadImage);

            //check if we have any pending
            for (int i = _downloadQueue.size() - 1; i >= 0; i--) {
                downloadImageTask = _downloadQueue.get(i);

                if (downloadImageTask.getStatus() == AsyncTask.Status.PENDING)
                    break;
            }
            //we have now the end item, so execute it
        } else {
            _downloadQueue.add(downloadImage);
            if (_downloadQueue.size() < 5) {
                //we have now allowance for download in parallel
                downloadImageTask = downloadImage;
            }
        }

        if (downloadImageTask != null && downloadImageTask.getStatus() == AsyncTask.Status.PENDING) {
            // Before Honeycomb, execute() ran tasks in parallel; later it runs them one at a time,
            // so the thread pool is requested explicitly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                downloadImageTask.execute();
            else
                downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

	/**
	 * A null bitmap becomes the empty_icon placeholder, and the operation is applied to it too. A
	 * TextView gets the drawable only when its TextPosition tag is "t" or "l".
	 */
	private void updateBitmapToView(View imageView, Bitmap bitmap, Operation operation) {
        // set default icon if there is one
        if (bitmap == null) {
            bitmap = Helper.drawableToBitmap(this._resources.getDrawable(R.drawable.empty_icon));
        }
        // apply operation if there is one
        if (operation != null)
            bitmap = operation.apply(bitmap);

        BitmapDrawable directBitmap = new BitmapDrawable(_resources, bitmap);
        if (imageView instanceof TextView) {
            String textPosition = (String) imageView.getTag(R.id.TextPosition);
            if (textPosition != null) {
                if (textPosition.equalsIgnoreCase("t"))
                    ((TextView) imageView).setCompoundDrawablesWithIntrinsicBounds(null, directBitmap, null, null);
                else if (textPosition.equalsIgnoreCase("l"))
                    ((TextView) imageView).setCompoundDrawablesWithIntrinsicBounds(directBitmap, null, null, null);
            }
        } else if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageDrawable(directBitmap);
        }
    }
	
	/**
	 * Applied at display time, so the memory cache holds the untransformed bitmap and rounded and
	 * plain requests share one entry.
	 */
	public interface Operation {
        Bitmap apply(Bitmap bitmap);
    }

	/**
	 * The view is held weakly so a queued download does not keep it alive. Equality is by
	 * identity, which is what downloadNext's contains() relies on.
	 */
	private class DownloadImage extends AsyncTask<Void, Void, Bitmap> {

        private final String md5Url;
        private long dataReceived;
        private final WeakReference<View> viewReference;
        private final String url;
        private Operation operation;

        public DownloadImage(View imageView, String newUrl, Operation operation) {
            viewReference = new WeakReference<>(imageView);
            this.md5Url = Utils.md5(newUrl);
            this.url = newUrl.replace(" ", "%20").replace(" ", "%20").replace(" ", "%20");
            this.operation = operation;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
			if(Data.DEBUG)
				Log.d(TAG, "Start Downloading Image : " + url);
            Bitmap bitmap = null;

            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                // Sends the stored ETag so an unchanged image returns 304 and is read from the
                // local cache.
                connection.setRequestProperty("If-None-Match", _sdCardCache.getLocalHash(md5Url));
                try {
                    connection.connect();
                    final int responseCode = connection.getResponseCode();
                    if(Data.DEBUG)
                        Log.d(TAG, "Download RETURN " + responseCode + " >>  " + url);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String etag = "";
                        try {
                            // getHeaderField returns null when the header is absent, and that null
                            // is what gets stored.
                            etag = connection.getHeaderField("Etag");
                        } catch (Exception e) {
                        }
                        InputStream inputStream = null;
                        try {
                            inputStream = new BufferedInputStream(connection.getInputStream());
                            bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // The decoded image is stored re-encoded as PNG. If decodeStream
                            // returned null, compress throws, and the catch below returns null.
                            // dataReceived counts the PNG bytes, not the bytes read from the
                            // network.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            _sdCardCache.addOrUpdateResource(md5Url, etag, out.toByteArray());
                            dataReceived = out.size();

                            out.close();
                        } catch (Exception e) {
                            // a failed read, decode or cache write yields no image
                            return null;
                        } catch (Error e) {
                            return null;
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        try {
                            // resource is not changed so load it from the cache
                            byte[] cachedImage =_sdCardCache.getResource(md5Url);
                            // On 304 dataReceived stays 0, so no data usage is counted.
                            bitmap = BitmapFactory.decodeByteArray(cachedImage, 0, cachedImage.length);

                        } catch (Error e) {
                        }
                    } else {
                        if(Data.DEBUG)
                            Log.w("ImageDownloader", "Error " + responseCode + " while retrieving bitmap from " + url);
                        return null;
                    }
                } catch (final IOException e) {
                    if(Data.DEBUG)
                        Log.w(TAG, "I/O error while retrieving bitmap from " + url, e);
                    return null;
                } catch (final IllegalStateException e) {
                    if(Data.DEBUG)
                        Log.w(TAG, "Incorrect URL: " + url);
                    return null;
                } catch (final Exception e) {
                    if(Data.DEBUG)
                        Log.w(TAG, "Error while retrieving bitmap from " + url, e);
                    return null;
                }
            } catch (final IllegalArgumentException e) {
				// Failures in building the URL or opening the connection fall through and return
				// the still-null bitmap.
				if(Data.DEBUG)
					Log.w(TAG, "IllegalArgumentException " + url, e);
            } catch (final MalformedURLException e) {
				if(Data.DEBUG)
					Log.w(TAG, "MalformedURLException " + url, e);
            } catch (final IOException e) {
				if(Data.DEBUG)
					Log.w(TAG, "IOException " + url, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

			return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Usage is charged to whichever network is active when the task finishes.
            switch (Core.isNetworkAvailable()) {
                case WiFi:
                    DataUsage.updateWiFi(dataReceived, false);
                    break;
                case Mobile:
                    DataUsage.updateMobile(dataReceived, false);
                    break;
                case NotConnected:
					if(Data.DEBUG)
						Log.d("EvtabexAPP", "Network NotConnected");
                    break;
            }
            if (bitmap != null) {
                _memoryCache.put(md5Url, new SoftReference<>(bitmap));
                // getTag() is compared by reference. A later request for another url on the same
                // view replaces the tag, so a stale result is not shown.
                if (viewReference.get() != null && viewReference.get().getTag() == url) {
                    updateBitmapToView(viewReference.get(), bitmap, operation);
                }
            }
            downloadNext(this);
        }
    }
	
	/**
	 * Makes skip() cover the full count unless EOF is reached, because an underlying skip may
	 * return 0 before the end of the stream.
	 */
	static class FlushedInputStream
			extends FilterInputStream
	{
		/**
		 * Superclass-Konstruktor aufrufen.
		 *
		 * @param  inputStream  underlying input stream.
		 */
		public FlushedInputStream (InputStream inputStream)
		{
			super(inputStream);
		}

		/**
		 * Überschreibt die Methode skip().
		 *
		 * @param  n                    Anzahl der zu überspringenden Bytes.
		 * @return                      Anzahl der tatsächlich übersprungenen
		 *                              Bytes.
		 * @exception  IOException      Normale IOException.
		 */
		public long skip (long n)
				throws IOException
		{
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n)
			{
				long bytesSkipped = in.skip (n - totalBytesSkipped);
				if (bytesSkipped == 0L)
				{
					// A single byte is read to tell EOF from a skip that made no progress. For
					// example, skip(10) where the inner skip gives 4 and then 0 reads one byte and
					// continues at 5.
					int b = read ();
					if (b < 0)
					{
						break;  // we reached EOF
					}
					else
					{
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}

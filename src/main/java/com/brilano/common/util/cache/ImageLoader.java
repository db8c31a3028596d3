/*
 * Loads artwork bitmaps for image views through three tiers: an in-memory cache, a file cache
 * keyed by URL hash, and an HTTP download written into that file cache. display and preload hand
 * misses to a six-thread pool as LoadTasks, while getBitmap fetches on the caller's thread.
 * imageViewUrls records the latest URL requested for each view, and tasks check it before and
 * after downloading so a view whose URL has changed is not updated; results reach the view through
 * the activity's UI thread. Each decoded image is downsampled toward 100 pixels per side.
 */
package com.brilano.common.util.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.quateno.freemusicdownload.media.LocalTrackLoader;
import com.quateno.freemusicdownload.persistence.Track;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private MemoryCache memoryCache = new MemoryCache();
    private CacheDirectory diskCacheDirectory;
    private ExecutorService executor;
    /**
     * Applied to both the connect and read timeouts, in milliseconds.
     */
    private int timeoutMillis = 20000;
    /**
     * Weak keys let views be collected without explicit removal; synchronized because pool threads
     * read it while callers write it.
     */
    private Map<ImageView, String> imageViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    LocalTrackLoader loader = null;

    public ImageLoader(Context context) {
        loader = new LocalTrackLoader(context);
        diskCacheDirectory = new DefaultCacheDirectory(context);
        executor = Executors.newFixedThreadPool(6);
    }

    /**
     * Skips tracks whose artworkUrl is null or empty; a null or empty list does nothing.
     */
    public void preloadTracks(List<Track> tracks) {
        if (tracks != null && !tracks.isEmpty()) {
            for (Track track : tracks) {
                if (track.artworkUrl != null && !track.artworkUrl.isEmpty())
                    preload(track.artworkUrl);
            }
        }
    }

    /**
     * Only the memory cache is checked here; disk hits are found later inside the background task.
     */
    public void preload(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            loadAsync(url, null);
        }
    }

    /**
     * Blocks on disk or network when the memory cache misses, so call it off the UI thread; a null
     * or empty URL yields null.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null && !url.isEmpty()) {
            bitmap = memoryCache.get(url);
            if (bitmap == null) {
                bitmap = downloadBitmap(url);
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Records the URL first so any earlier pending task for this view becomes stale. With
     * isFakeLoading, or the literal string "null" as URL, nothing is loaded and the view keeps its
     * current image.
     */
    public void display(String url, ImageView imageView, boolean isFakeLoading) {
        imageViewUrls.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (!isFakeLoading && !"null".equals(url)) {
            loadAsync(url, imageView);
        }
    }

    /**
     * Passes startPos and size to LocalTrackLoader.decodeBitmap on the calling thread; the result
     * is not put into the memory cache, so each call decodes again.
     */
    public void displayWithRange(String filePath, long startPos, long size, ImageView imageView, boolean isFakeLoading) {
        imageViewUrls.put(imageView, filePath);
        Bitmap bitmap = memoryCache.get(filePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (!isFakeLoading) {
            imageView.setImageBitmap(loader.decodeBitmap(startPos, size, true));
        }
    }

    /**
     * A null imageView makes the task a pure preload.
     */
    private void loadAsync(String url, ImageView imageView) {
        ImageRequest imageRequest = new ImageRequest(url, imageView);
        executor.submit(new LoadTask(imageRequest));
    }

    /**
     * Tries the cached file first; a missing or undecodable file leads to a download into the
     * cache.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        final File file = diskCacheDirectory.getFile(url);
        if (file != null && file.exists()) {
            bitmap = decodeSampledBitmap(file);
        }
        if (bitmap == null) {
            // Each thread downloads into a file of its own, renamed to the cache file only once
            // the whole response is in, so neither a failed read nor a second download of the same
            // URL leaves a partial cache file.
            final File part = new File(file.getPath() + "." + Thread.currentThread().getId());
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setConnectTimeout(timeoutMillis);
                httpURLConnection.setReadTimeout(timeoutMillis);
                InputStream inputStream = httpURLConnection.getInputStream();
                OutputStream output = new FileOutputStream(part);
                try {
                    copyStream(inputStream, output);
                } finally {
                    output.close();
                    inputStream.close();
                }
                part.renameTo(file);
                bitmap = decodeSampledBitmap(file);
            } catch (final Exception e) {
                bitmap = null;
                // Removes this thread's partial file; the cache file itself is left as it was.
                part.delete();
                final String msg = "getBitmap catch Exception...\n" + "message = " + e.getMessage();
                Log.e("", msg);
            }

        }
        return bitmap;
    }

    public Bitmap getCachedBitmap(String url) {
        Bitmap bitmap = null;

        if (url != null && !url.isEmpty()) {
            final File file = diskCacheDirectory.getFile(url);

            if (file != null && file.exists()) {
                bitmap = decodeSampledBitmap(file);
            }

            if (bitmap == null) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Decodes twice: first only the bounds, then the pixels at a power-of-two inSampleSize that
     * keeps both sides at least 100. E.g. 800x600 halves to 400x300, then 200x150, and stops
     * because 150/2 is 75, so scale 4 decodes about 200x150. An IOException, or data BitmapFactory
     * cannot decode, gives null.
     */
    private Bitmap decodeSampledBitmap(File f) {
        final int requiredWidth = 100;
        final int requiredHeight = 100;

        Bitmap bitmap = null;
        try {

            //decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            InputStream input = new FileInputStream(f);
            BitmapFactory.decodeStream(input, null, boundsOptions);
            input.close();

            int width = boundsOptions.outWidth;
            int height = boundsOptions.outHeight;
            // Find the correct scale value. It should be the power of 2 to
            // decode.

            int scale = 1;
            while (width / 2 >= requiredWidth && height / 2 >= requiredHeight) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            input = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
            input.close();

        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Runs on the UI thread and checks staleness again, since the view may have been reassigned
     * after the task posted it; a null bitmap leaves the view unchanged.
     */
    class BitmapUpdater implements Runnable {
        Bitmap bitmap;
        ImageRequest imageRequest;

        public BitmapUpdater(Bitmap bitmap, ImageRequest imageRequest) {
            this.bitmap = bitmap;
            this.imageRequest = imageRequest;
        }

        public void run() {
            if (isRequestStale(imageRequest)) {
                return;
            }

            if (bitmap != null) {
                imageRequest.imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Stale when the view's latest recorded URL differs or no URL is recorded.
     */
    boolean isRequestStale(ImageRequest imageRequest) {
        String currentUrl = imageViewUrls.get(imageRequest.imageView);
        if (currentUrl == null || !currentUrl.equals(imageRequest.url)) {
            return true;
        }
        return false;
    }

    /**
     * Checks staleness before downloading to skip wasted work and after it to avoid posting an
     * outdated image; the downloaded bitmap is cached either way.
     */
    class LoadTask implements Runnable {
        ImageRequest imageRequest;

        LoadTask(ImageRequest imageRequest) {
            this.imageRequest = imageRequest;
        }

        public void run() {
            if (imageRequest.imageView == null) {
                Bitmap bitmap = downloadBitmap(imageRequest.url);
                memoryCache.put(imageRequest.url, bitmap);
            } else {
                if (isRequestStale(imageRequest)) {
                    return;
                }
                Bitmap bitmap = downloadBitmap(imageRequest.url);
                memoryCache.put(imageRequest.url, bitmap);

                if (isRequestStale(imageRequest)) {
                    return;
                }


                BitmapUpdater bitmapUpdater = new BitmapUpdater(bitmap, imageRequest);
                // The cast requires the view's context to be an Activity; any other context throws
                // ClassCastException.
                Activity activity = (Activity) imageRequest.imageView.getContext();
                activity.runOnUiThread(bitmapUpdater);
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream; an error stops the copy and is logged and
     * rethrown, and neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            while (true) {
                int count = input.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }
                output.write(bytes, 0, count);
            }
        } catch (IOException ex) {
            String msg = "CopyStream catch Exception...";
            Log.e("", msg);
            throw ex;
        }
    }

    /**
     * Pairs a URL with its target view; the view is null for preloads.
     */
    private class ImageRequest {
        public String url;
        public ImageView imageView;

        public ImageRequest(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }
}

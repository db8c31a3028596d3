/*
 * Checks ImageLoader's disk and memory caches. A 400×300 PNG is written where the loader looks for
 * the URL's cache file, and loading it asynchronously must show a bitmap halved to 200×150.
 * Repeated cache decodes must not pile up open file descriptors. Once the file is gone, a
 * synchronous display must still be served from memory. The second test has a loopback server cut
 * a chunked reply short, and requires a null bitmap and no cache file.
 */
package com.brilano.common.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void diskCachedCoverIsShownDownsampledThenServedFromMemory() throws Exception {
        // The cache directory lives on external storage, so the test marks it mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageLoader loader = new ImageLoader(activity);
        // Nothing answers on port 1 of the loopback host, so the first image can only come from
        // the file written below.
        String url = "http://127.0.0.1:1/cover.png";
        // The cache file name is the URL's hashCode appended to the cache directory path.
        File file = new File(CachePaths.getCacheDirectory() + url.hashCode());
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageView view = new ImageView(activity);
        loader.display(url, view, false);
        // Polls for at most 200 × 10 ms = 2 s, idling the looper each time so the result posted
        // from the loader's thread reaches the view.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(150, shown.getHeight());

        // Decoding from the disk cache closes the files it opens.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            loader.getCachedBitmap(url);
        }
        // If each decode leaked one descriptor, 20 calls would add at least 20, failing this
        // bound.
        assertTrue(new File("/proc/self/fd").list().length < open + 20);

        file.delete();
        ImageView scrolling = new ImageView(activity);
        // With the file deleted and no host reachable, a drawable set synchronously here can only
        // come from the memory cache filled by the first display.
        loader.display(url, scrolling, true);
        assertNotNull(scrolling.getDrawable());
    }

    /** A download cut off part way gives no image and leaves no cache file behind. */
    @Test
    public void aDownloadCutOffPartWayLeavesNoCacheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 takes any free port, and the backlog of 1 suffices for the single connection.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            public void run() {
                try (Socket socket = server.accept()) {
                    // The request is read and discarded so the reply goes out only after the
                    // client has written.
                    socket.getInputStream().read(new byte[4096]);
                    // A chunk of 1000 bytes is announced; the connection ends after 100.
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n".getBytes("US-ASCII"));
                    out.write(new byte[100]);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";

        assertNull(new ImageLoader(Robolectric.setupActivity(Activity.class)).getBitmap(url));
        // The partial body must not have been written under the URL's cache name.
        assertFalse(new File(CachePaths.getCacheDirectory() + url.hashCode()).exists());
        server.close();
    }
}

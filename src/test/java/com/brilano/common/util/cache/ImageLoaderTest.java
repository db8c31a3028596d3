package com.brilano.common.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void diskCachedCoverIsShownDownsampledThenServedFromMemory() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageLoader loader = new ImageLoader(activity);
        String url = "http://127.0.0.1:1/cover.png";
        File file = new File(CachePaths.getCacheDirectory() + url.hashCode());
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageView view = new ImageView(activity);
        loader.display(url, view, false);
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(150, shown.getHeight());

        file.delete();
        ImageView scrolling = new ImageView(activity);
        loader.display(url, scrolling, true);
        assertNotNull(scrolling.getDrawable());
    }
}

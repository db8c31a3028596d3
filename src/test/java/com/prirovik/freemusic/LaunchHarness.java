/*
 * Starts whichever activity the manifest marks as launcher, first under TestApplication and then
 * under its OldInstall variant. It lets the app run for about three seconds, then prints the
 * visible texts of the screen and saves it as a PNG. launch() resolves the launcher and follows a
 * hand-off. show() then lays the window out at 480×800, collects texts through Ui.texts and draws
 * the view tree into a bitmap.
 */
package com.prirovik.freemusic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the launcher activity named in the manifest, as a new install and
 * as an old install, with the stand-in servers running; prints the texts on each screen and writes it
 * as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHarness {

    @Test
    public void newInstall() throws Exception {
        show("new-install", launch());
    }

    @Test
    @Config(application = TestApplication.OldInstall.class)
    public void oldInstall() throws Exception {
        show("old-install", launch());
    }

    /** Starts the launcher as the home screen would, and follows a redirect to another screen. */
    private static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // If several activities match, the first resolved one is taken.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next activity is built only when the launcher finished itself and started another;
        // otherwise the launcher is the screen shown.
        if (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // The condition becomes true only once three seconds have passed. Ui.waitUntil keeps
        // idling the main looper until then, well inside its own 10 s limit, so background answers
        // have time to arrive.
        final long until = System.currentTimeMillis() + 3000;
        Ui.waitUntil(new Ui.Condition() {
            @Override
            public boolean holds() {
                return System.currentTimeMillis() > until;
            }
        });
        return activity;
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact specs force a fixed 480×800 size, so the picture does not depend on the default
        // window size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + name + ": " + activity.getClass().getName());
        for (String text : Ui.texts(root)) System.out.println("   " + text);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing onto a bitmap canvas needs the native graphics mode declared on the class.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> target/screens/" + name + ".png");
    }
}

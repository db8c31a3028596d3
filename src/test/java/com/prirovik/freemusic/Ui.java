package com.prirovik.freemusic;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirovik.freemusic.main.TubeMainFragment;
import com.prirovik.freemusic.main.view.MainActivity;
import com.quateno.freemusicdownload.player.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What a test does with the screen: starts the app, waits for answers, reads the texts shown, taps and drags. */
public final class Ui {

    public interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s: HTTP answers and database
     * work arrive from background threads.
     */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The launcher as the user taps it; a new install is sent on to the video UI. */
    public static MainActivity startVideoUi() {
        com.quateno.freemusicdownload.MainActivity launcher =
                Robolectric.buildActivity(com.quateno.freemusicdownload.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())
                || !launcher.isFinishing()) {
            throw new AssertionError("the launcher did not hand over to the video UI: " + next);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The launcher of an old install (the track UI); the system starts the playback service it asks for. */
    public static com.quateno.freemusicdownload.MainActivity startOldInstall() {
        com.quateno.freemusicdownload.MainActivity activity =
                Robolectric.buildActivity(com.quateno.freemusicdownload.MainActivity.class).setup().get();
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (PlaybackService.ACTION_INIT.equals(intent.getAction())) {
                Robolectric.buildService(PlaybackService.class, intent).create().startCommand(0, 1);
                started = true;
            }
        }
        if (!started) throw new AssertionError("the track UI did not start " + PlaybackService.ACTION_INIT);
        return activity;
    }

    /** The view of the video UI's tab page at this index (0 trending, 1 search, 2 history, 3 favourites, 4 my playlists). */
    public static View page(MainActivity main, int index) {
        ShadowLooper.idleMainLooper();
        TubeMainFragment tabs = (TubeMainFragment) main.getSupportFragmentManager().findFragmentByTag("MainContent");
        return tabs.pages.get(index).getView();
    }

    /** The text of the latest toast (the app's toasts show their own TextView). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The row the list's adapter binds for this position, as the list would show it. */
    public static View row(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.getAdapter().getView(position, null, list);
    }

    /** The content of the popup shown last. */
    public static View latestPopup() {
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) throw new AssertionError("no popup shows");
        return popup.getContentView();
    }

    /** Lays root out on a 480-wide screen and taps the view that takes the tap for the text shown: itself or an ancestor. */
    public static void clickText(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        while (!view.hasOnClickListeners() && view != root) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger drags the list to its end and rests there before letting go; then the screen settles. */
    public static void dragToEnd(View list) {
        long t = SystemClock.uptimeMillis();
        long time = t;
        int y = 300;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 80; i++) {
            y -= 40;
            time += 20;
            list.dispatchTouchEvent(MotionEvent.obtain(t, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        time += 1000;
        list.dispatchTouchEvent(MotionEvent.obtain(t, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, time, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The first shown view under root whose text is exactly this one, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Runs a load cycle for a subclass. startIfReady marks loading, posts the listeners' onStart and
 * calls the onLoadStart hook, and results come back through onDataLoaded or onLoadFailed, which
 * post onFinish or onLoadError. All listener callbacks run on the handler's looper. A refresh
 * resets hasMore, drops queued callbacks and replaces the items with the next loaded page, while
 * disable blocks further starts. Item changes go through ObservableList, which calls onChanged to
 * notify an attached adapter.
 */
package com.prirovik.http.loader;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.BaseAdapter;

import com.prirovik.http.LoadError;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged loader that keeps its items in an ObservableList and reports start, finish and load
 * errors to listeners on the handler's thread.
 */
public abstract class AsyncLoader<Data> implements ObservableList.ChangeListener{

    public interface LoadListener {
        void onStart(AsyncLoader loader);
        void onLoadError(AsyncLoader loader, LoadError error);
        void onFinish(AsyncLoader loader);
    }

    private LoadError error;

    /**
     * isEnabled returns this, so false makes startIfReady refuse; refresh sets it back to true.
     */
    protected boolean hasMore = true;
    /**
     * Set by refresh so that the next onDataLoaded clears the old items first. startIfReady also
     * clears it when it declines to start.
     */
    protected boolean refreshing;

    private boolean loading;
    private ArrayList<LoadListener> listeners = new ArrayList<>();
    private ObservableList<Data> items = new ObservableList<>(this);

    protected AsyncLoader() {
    }


    public void addListener(LoadListener listener) {
        listeners.add(listener);
    }


    //Start loading if enabled, and return if the loading started
    public boolean startIfReady() {
        if(isEnabled()) {
            loading = true;
            postStartRunnable();
            onLoadStart();
            return true;
        } else {
            refreshing = false;
            return false;
        }
    }

    protected void onLoadStart() {
    }

    public void refresh() {
        hasMore = true;
        refreshing = true;
        // Queued start, finish and error notices from the previous cycle are dropped before the
        // new start is posted, so stale callbacks cannot follow the refresh.
        cancelCallbacks();
        onLoadPrepare();
        startIfReady();
    }


    public void cancelCallbacks() {
        synchronized (handler) {
            handler.removeCallbacks(startRunnable);
            handler.removeCallbacks(endRunnable);
            handler.removeCallbacks(errorRunnable);
        }
    }

    public int size() {
        return items.size();
    }


    public ObservableList<Data> getItems() {
        return items;
    }

    public boolean isEnabled() {
        return hasMore;
    }

    protected void onLoadPrepare() {

    }


    protected void postStartRunnable() {
        synchronized (handler) {
            handler.post(startRunnable);
        }
    }

    /**
     * A null list still posts onFinish and ends the cycle with no new items. Example: refreshing
     * with 20 old items and 10 loaded leaves 10.
     */
    protected void onDataLoaded(List<Data> loadedItems) {
        if(refreshing) {
            refreshing = false;
            clearItems();
        }

        if(loadedItems != null){
            addItems(loadedItems);
        }
        synchronized (handler) {
            handler.post(endRunnable);
        }
    }


    protected void addItems(List<Data> loadedItems) {
        items.addAll(loadedItems);
    }

    protected void clearItems() {
        items.clear();
    }

    protected void disable() {
        // Once disabled, startIfReady returns false until refresh re-enables loading.
        hasMore = false;
    }


    /**
     * The error is stored before posting, so errorRunnable reads the newest value even if called
     * several times before it runs.
     */
    protected void onLoadFailed(LoadError error) {
        this.error = error;
        synchronized (handler) {
            handler.post(errorRunnable);
        }
    }


    /**
     * Chosen at construction: the constructing thread's looper if it has one, otherwise the main
     * looper.
     */
    private final Handler handler = new Handler(Looper.myLooper() == null? Looper.getMainLooper(): Looper.myLooper());

    private Runnable startRunnable = new Runnable(){
        @Override
        public void run() {
            loading = true;
            // Listeners are called in registration order. Adding a listener from inside a callback
            // changes the ArrayList during the loop and throws ConcurrentModificationException.
            for(LoadListener listener: listeners) {
                listener.onStart(AsyncLoader.this);
            }
        }
    };

    private Runnable endRunnable = new Runnable(){
        @Override
        public void run() {
            loading = false;
            for(LoadListener listener: listeners) {
                listener.onFinish(AsyncLoader.this);
            }
        }
    };

    private Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            loading = false;
            for(LoadListener listener: listeners) {
                listener.onLoadError(AsyncLoader.this, error);
            }
        }
    };

    @Override
    public void onChanged() {
        if(baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        } else if(recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    private BaseAdapter baseAdapter;
    private RecyclerView.Adapter recyclerAdapter;
}

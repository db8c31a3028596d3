/*
 * Base for paged loaders that create one CancellableTask on demand and reuse it for every load().
 * The inner PageCallback is handed to that task. It sets the shared loading flag, records hasMore
 * and the last error on the outer loader, lets the subclass turn raw results into items, and then
 * notifies the listener. load() throws IllegalStateException once a result has reported no more
 * pages.
 */
package com.prirovik.freemusic.data.api.base;

import com.prirovik.freemusic.data.loader.CancellableTask;
import com.prirovik.freemusic.data.loader.LoadCallback;
import com.prirovik.http.LoadError;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListLoader<T> implements PlaylistLoader<T> {
    protected PlaylistLoadListener listener;
    protected CancellableTask loader;
    public List<T> items = new ArrayList<>();
    /**
     * Starts true so that the first load() is allowed.
     */
    protected boolean hasMore = true;
    protected boolean loading;
    protected LoadError error;


    @Override public void setListener(PlaylistLoadListener listener) {
        this.listener = listener;
    }

    @Override public void load() {
        if (!hasMore)
            throw new IllegalStateException();

        if (loader == null) {
            // Created on the first load only; a subclass that sets loader in its constructor skips
            // this.
            loader = createLoader();
        }
        loader.load();
    }

    @Override public boolean isLoading() {
        return loading;
    }

    @Override public List<T> getItems() {
        return items;
    }

    @Override public boolean hasMore() {
        return hasMore;
    }

    protected abstract CancellableTask createLoader() ;

    protected CancellableTask getLoader() {
        return loader;
    }

    /**
     * This T shadows the outer one: it is the raw result type from the fetcher, which addItems
     * converts into the outer items list.
     */
    public abstract class PageCallback<T> implements LoadCallback<T> {
        protected PageCallback() {
        }

        @Override public void onLoadStart() {
            loading = true;
            if (listener != null)
                listener.onLoadStart();
        }

        @Override public void onResult(List<T> result, boolean hasMore) {
            // hasMore is recorded even when no listener is set.
            AbstractListLoader.this.hasMore = hasMore;
            // addItems runs only when a listener is set, so a listener must be registered before
            // results arrive or the page is not stored.
            if (listener != null) {
                // A null or empty page leaves items unchanged but is still reported as success.
                if (result != null && result.size() > 0) {
                    addItems(result);
                }
                listener.onLoadSuccess();
            }
            loading = false;

        }

        @Override public void onError(LoadError error) {
            AbstractListLoader.this.error = error;
            if (listener != null) {
                listener.onLoadError();
            }
            loading = false;
        }

        protected abstract void addItems (List<T> result);
    }

}

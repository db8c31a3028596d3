/*
 * ArrayList that calls a single ChangeListener after each add, set, clear or remove made through
 * its overrides, so an owner such as AsyncLoader can refresh its views.
 */
package com.prirovik.http.loader;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableList<T> extends ArrayList<T>{

    interface ChangeListener {
        void onChanged();
    }

    private ChangeListener changeListener;

    /**
     * Package-private, so only this package creates instances. A null listener is allowed and
     * simply silences notifications.
     */
    ObservableList(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        notifyChanged();
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notifyChanged();
        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        super.addAll(index, collection);
        notifyChanged();
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        // Notifies and returns true even for an empty collection, whereas ArrayList would return
        // false.
        super.addAll(collection);
        notifyChanged();
        return true;
    }

    @Override
    public void clear() {
        final int oldSize = size();
        super.clear();
        // Notifies only if the list held something, so clearing an empty list is silent.
        if(oldSize != size()) {
            notifyChanged();
        }
    }

    @Override
    public T remove(int index) {
        T t = super.remove(index);
        notifyChanged();
        return t;
    }

    @Override
    public boolean remove(Object object) {
        boolean removed = super.remove(object);
        // Notifies only when an element was actually found and removed.
        if(removed) notifyChanged();
        return removed;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Always throws, so bulk removal has to go through the single-element remove methods.
        throw new RuntimeException("Not Supported");
    }

    @Override
    public T set(int index, T object) {
        T t = super.set(index, object);
        notifyChanged();
        return t;
    }
}

/*
 * Relays six of its own lifecycle callbacks to the listeners registered on it, so objects that are
 * not fragments can follow the host's lifecycle. Each override first runs the framework's super
 * call, then calls every listener in the order they were added.
 */
package com.melnetor.base;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** A fragment without a view that hands its host's lifecycle on to its listeners. */
public class LifeCycleFragment extends Fragment {
    /**
     * Listeners are never removed, and a listener added twice is called twice per callback.
     */
    private final List<LifeCycleListener> listeners = new ArrayList<>();

    public interface LifeCycleListener {
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroyView();

        void onDestroy();
    }

    public void addListener(LifeCycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A listener must not add listeners from inside a callback, because changing the list
        // mid-iteration makes this for-each throw ConcurrentModificationException.
        for (LifeCycleListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (LifeCycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (LifeCycleListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (LifeCycleListener listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (LifeCycleListener listener : listeners) {
            listener.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : listeners) {
            listener.onDestroy();
        }
    }
}

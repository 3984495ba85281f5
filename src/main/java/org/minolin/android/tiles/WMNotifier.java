/*
 * Tracks running operations by key and tells the registered GeneralCallbacks on the main thread
 * when loading starts and when it finishes. The map is used as a set with dummy values. Every put
 * posts a start event. A done call posts a finish event only when the map becomes empty.
 * setCallbacks replays a start event if work is already running. All public methods are
 * synchronized on the class, so the map check and the decision to notify happen together.
 */
package org.minolin.android.tiles;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.minolin.android.tiles.base.WMBaseKey;
import org.minolin.android.ui.GeneralCallbacks;

/**
 * Class gathers information about running tasks and allows clients to set  {@link GeneralCallbacks}
 */
public class WMNotifier {

    private static final Map<WMBaseKey, Object> runningOperations;
    private static GeneralCallbacks callbacks;

    static {
        runningOperations = new ConcurrentHashMap<WMBaseKey, Object>();
    }

    /**
     * A repeated key only replaces its entry and leaves the count unchanged, but it still posts
     * another start event.
     */
    public static synchronized void putOperation(WMBaseKey key) {
        if (key != null) {
            runningOperations.put(key, new Object());
            if (callbacks != null) {
                startOnUiThread();
            }
        }
    }

    /**
     * Removing a key that is not present changes nothing. If the map is already empty, though,
     * another finish event is still posted.
     */
    public static synchronized void doneOperation(WMBaseKey key) {
        if (key != null) {
            runningOperations.remove(key);
            if (callbacks != null && runningOperations.size() == 0) {
                stopOnUiThread();
            }
        }
    }

    /**
     * Passing null detaches the listener. Events already posted then find callbacks null when they
     * run, and do nothing.
     */
    public static synchronized void setCallbacks(GeneralCallbacks generalCallbacks) {
        callbacks = generalCallbacks;
        if (callbacks != null && runningOperations.size() != 0) {
            startOnUiThread();
        }
    }

    static void startOnUiThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The field is checked again on the main thread, because it may have been
                    // cleared between the post and the run.
                    if (callbacks != null) {
                        callbacks.onStartLoadPlaces();
                    }
                }
            });
    }


    static void stopOnUiThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callbacks != null) {
                        callbacks.onFinishLoadDescriptions();
                    }
                }
            });
    }

    /**
     * This caps concurrent operations at four. For example, with four running it returns false,
     * and after one doneOperation it returns true again.
     */
    public static synchronized boolean canAddNewOperation() {
        return runningOperations.size() < 4;
    }
}

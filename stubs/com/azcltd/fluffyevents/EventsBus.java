/*
 * Stand-in for the events library's bus: events are int ids, delivered to every registered
 * listener on the main thread. A sticky event stays until removeSticky and is also delivered to
 * each listener registered meanwhile; removeSticky sends the negative id.
 */
package com.azcltd.fluffyevents;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EventsBus {

    private static final Object LOCK = new Object();

    private static Handler sMainHandler;
    private static final SparseArray<EventsListener> sListeners = new SparseArray<EventsListener>();
    private static final Set<Integer> sStickyIds = new LinkedHashSet<Integer>();
    private static int sLastRegId;

    private EventsBus() {
    }

    /**
     * Call once, before any other method.
     */
    public static void init(Context context) {
        sMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Returns the id to pass to unregister. The sticky events sent so far are delivered to the
     * new listener.
     */
    public static int register(EventsListener listener) {
        final int regId;
        final List<Integer> sticky;
        synchronized (LOCK) {
            regId = ++sLastRegId;
            sListeners.put(regId, listener);
            sticky = new ArrayList<Integer>(sStickyIds);
        }
        for (final int eventId : sticky) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventsListener target;
                    synchronized (LOCK) {
                        target = sListeners.get(regId);
                    }
                    // Not delivered if unregistered or if the event was removed in the meantime
                    if (target != null && isSticky(eventId)) target.onEvent(eventId, null, true);
                }
            });
        }
        return regId;
    }

    public static void unregister(int regId) {
        synchronized (LOCK) {
            sListeners.remove(regId);
        }
    }

    public static void send(int eventId) {
        post(eventId, false);
    }

    public static void sendSticky(int eventId) {
        synchronized (LOCK) {
            sStickyIds.add(eventId);
        }
        post(eventId, true);
    }

    /**
     * Sends -eventId as a plain event.
     */
    public static void removeSticky(int eventId) {
        synchronized (LOCK) {
            sStickyIds.remove(eventId);
        }
        send(-eventId);
    }

    private static boolean isSticky(int eventId) {
        synchronized (LOCK) {
            return sStickyIds.contains(eventId);
        }
    }

    /**
     * Goes to the listeners registered at the time of sending that are still registered on
     * delivery.
     */
    private static void post(final int eventId, final boolean isSticky) {
        final List<Integer> regIds = new ArrayList<Integer>();
        synchronized (LOCK) {
            for (int i = 0; i < sListeners.size(); i++) regIds.add(sListeners.keyAt(i));
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int regId : regIds) {
                    EventsListener listener;
                    synchronized (LOCK) {
                        listener = sListeners.get(regId);
                    }
                    if (listener != null) listener.onEvent(eventId, null, isSticky);
                }
            }
        });
    }

}

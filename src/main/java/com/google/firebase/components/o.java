/*
 * Delivers events to registered subscribers, holding any event published before the one-time drain
 * in a() and replaying those in arrival order when it runs. Subscribers are stored per class key,
 * each mapped to the executor its callback runs on. Publishing looks up the set for the key given
 * by event.a() and submits one task per subscriber. The outer map and the pending queue are only
 * touched under this object's lock, while dispatch runs outside it.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements com.google.firebase.a.c, com.google.firebase.a.d {
    /**
     * A plain HashMap, so it is only read or changed inside synchronized code; the inner
     * ConcurrentHashMap lets dispatch iterate its entries after the lock is released.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> handlerMap = new HashMap<>();
    private final Executor defaultExecutor;
    // Events published before a() drains this queue are buffered here; null once drained.
    private Queue<com.google.firebase.a.a_2<?>> pendingEvents = new ArrayDeque<>();

    o(Executor executor) {
        this.defaultExecutor = executor;
    }

    private synchronized Set<Map.Entry<com.google.firebase.a.b<Object>, Executor>> getHandlers(com.google.firebase.a.a_2<?> event) {
        ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor> subscribers = this.handlerMap.get(event.a());
        return subscribers == null ? Collections.emptySet() : subscribers.entrySet();
    }

    final void a() {
        Queue<com.google.firebase.a.a_2<?>> queue;
        // The queue is taken and nulled under the lock so that later publishes dispatch directly;
        // a second call finds null and does nothing.
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator<com.google.firebase.a.a_2<?>> it = queue.iterator();
            while (it.hasNext()) {
                // pendingEvents is already null here, so this call dispatches the event rather
                // than queuing it again.
                a(it.next());
            }
        }
    }

    public void a(com.google.firebase.a.a_2<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<com.google.firebase.a.b<Object>, Executor> entry : getHandlers(event)) {
            entry.getValue().execute(() -> ((com.google.firebase.a.b) entry.getKey()).a(event));
        }
    }

    @Override
    public <T> void a(Class<T> cls, com.google.firebase.a.b<? super T> subscriber) {
        a(cls, this.defaultExecutor, subscriber);
    }

    @Override
    public synchronized <T> void a(Class<T> cls, Executor executor, com.google.firebase.a.b<? super T> subscriber) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);
        // Registering the same subscriber twice for one class replaces its executor instead of
        // adding a second delivery.
        if (!this.handlerMap.containsKey(cls)) {
            this.handlerMap.put(cls, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.handlerMap.get(cls)).put(subscriber, executor);
    }
}

package com.google.firebase.a;

import java.util.concurrent.Executor;

/** Stand-in for Firebase's subscriber side: subscribe with the default or an own Executor. */
public interface c {
    <T> void a(Class<T> cls, b<? super T> handler);

    <T> void a(Class<T> cls, Executor executor, b<? super T> handler);
}

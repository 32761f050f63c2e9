package com.google.firebase.a;

/** Stand-in for Firebase's publisher side. */
public interface d {
    void a(a_2<?> event);
}

package com.google.android.gms.common.api;

/** Stand-in for Google Play services: an API a client asks for. */
public final class Api {
}

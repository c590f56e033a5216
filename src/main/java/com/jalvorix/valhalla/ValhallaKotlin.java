/*
 * Loads the native valhalla-wrapper library once at class initialization and exposes it through a
 * long handle: create an actor without a listener, pass its handle with request bytes to route,
 * then free it with deleteActor.
 */
package com.jalvorix.valhalla;

public final class ValhallaKotlin {
    static {
        System.loadLibrary("valhalla-wrapper");
    }

    private native long createActor(final String config, final Object listener);

    public long createOfflineActor(String config) {
        return createActor(config, null);
    }

    public native void deleteActor(long ptr);

    public native byte[] route(long ptr, byte[] request);
}

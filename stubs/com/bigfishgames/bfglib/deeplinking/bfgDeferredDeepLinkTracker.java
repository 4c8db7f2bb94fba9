/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib.deeplinking;

public class bfgDeferredDeepLinkTracker {
    private static final bfgDeferredDeepLinkTracker instance = new bfgDeferredDeepLinkTracker();

    private bfgDeferredDeepLinkListener listener;

    public static bfgDeferredDeepLinkTracker getInstance() {
        return instance;
    }

    public void setDeferredDeepLinkListener(bfgDeferredDeepLinkListener listener) {
        this.listener = listener;
    }

    public bfgDeferredDeepLinkListener getDeferredDeepLinkListener() {
        return listener;
    }
}

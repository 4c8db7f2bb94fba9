/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib.deeplinking;

public interface bfgDeferredDeepLinkListener {
    void didReceiveDeferredDeepLink(String deepLink, String error, int provider, long millis);
}

/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib;

public class NSNotification {
    private final Object object;

    public NSNotification(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}

/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Calls each observer's named public method, taking one NSNotification, when its notification is posted. */
public class NSNotificationCenter {
    private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

    private final List<Object[]> observers = new ArrayList<Object[]>();

    public static NSNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public void addObserver(Object observer, String methodName, String name, Object sender) {
        observers.add(new Object[] { observer, methodName, name });
    }

    public void removeObserver(Object observer) {
        for (Iterator<Object[]> it = observers.iterator(); it.hasNext(); ) {
            if (it.next()[0] == observer) {
                it.remove();
            }
        }
    }

    /** Delivers to the observers of name in the order they were added; a method that is not there is skipped. */
    public void postNotification(String name, Object object) {
        List<Object[]> targets = new ArrayList<Object[]>(observers);
        NSNotification notification = new NSNotification(object);
        for (Object[] target : targets) {
            if (!name.equals(target[2])) {
                continue;
            }
            Method method;
            try {
                method = target[0].getClass().getMethod((String) target[1], NSNotification.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(target[0], notification);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

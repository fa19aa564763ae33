package com.fenmetix.libopensdk.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The OpenSDK event bus. post() calls, on the posting thread, every {@link Subscribe} method whose parameter type
 * accepts the event, in the order the subscribers registered.
 */
public class BusProvider {

    private static final BusProvider BUS = new BusProvider();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    private BusProvider() {
    }

    public static BusProvider getInstance() {
        return BUS;
    }

    public synchronized void register(Object subscriber) {
        for (Object o : subscribers) {
            if (o == subscriber) {
                return;
            }
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        for (Object o : subscribers) {
            if (o == subscriber) {
                subscribers.remove(o);
                return;
            }
        }
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriberMethods(subscriber, event)) {
                try {
                    method.invoke(subscriber, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        }
    }

    private static List<Method> subscriberMethods(Object subscriber, Object event) {
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(Subscribe.class) && types.length == 1 && types[0].isInstance(event)) {
                methods.add(method);
            }
        }
        return methods;
    }
}

/*
 * register scans the target's class and superclasses for one-argument @Subscribe methods. It
 * stores each one as a target-method pair in a copy-on-write list, so a post can iterate while
 * subscribers are added or removed. dispatch calls, in registration order, every pair whose
 * parameter type accepts the event, and reports true if any returned TRUE. An exception from a
 * subscriber is logged and rethrown, and the remaining subscribers are skipped.
 */
package com.fenmetix.libsupersdk.bus;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches each event, by its type, to the {@link Subscribe} methods of the registered objects,
 * always on the main thread. A post from another thread is handed to the main looper.
 */
public class Bus {
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    /**
     * Registering the same object twice has no further effect.
     */
    public void register(Object target) {
        if (isRegistered(target)) {
            return;
        }
        // Stops before Object; walking up the hierarchy finds inherited @Subscribe methods, which
        // getDeclaredMethods alone misses.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    // Lets private and package-private subscriber methods be invoked.
                    method.setAccessible(true);
                    subscribers.add(new Subscriber(target, method));
                }
            }
        }
    }

    public void unregister(Object target) {
        // Matches are collected first and then removed in one call, so the list is copied once
        // instead of once per match.
        List<Subscriber> removed = new ArrayList<>();
        for (Subscriber subscriber : subscribers) {
            // Compared by identity, so an equal but different object is not unregistered.
            if (subscriber.target == target) {
                removed.add(subscriber);
            }
        }
        subscribers.removeAll(removed);
    }

    /**
     * Returns true when a subscriber method returned Boolean.TRUE, that is, took the event. A post
     * made off the main thread is dispatched later and returns false.
     */
    public boolean post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A new main-looper Handler for each post; the event runs on a later loop pass, after
            // the caller has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
            return false;
        }
        return dispatch(event);
    }

    private boolean dispatch(Object event) {
        boolean taken = false;
        for (Subscriber subscriber : subscribers) {
            // The loop runs over a snapshot, so the contains check skips a subscriber that an
            // earlier one unregistered during this post. isInstance also matches subtypes, so a
            // method taking a supertype gets its subtypes' events.
            if (!subscriber.method.getParameterTypes()[0].isInstance(event) || !subscribers.contains(subscriber)) {
                continue;
            }
            try {
                Object result = subscriber.method.invoke(subscriber.target, event);
                if (Boolean.TRUE.equals(result)) {
                    taken = true;
                }
            } catch (InvocationTargetException e) {
                LogUtil.e(subscriber.target.getClass().getName() + "." + subscriber.method.getName()
                        + " failed on " + event.getClass().getSimpleName() + ": " + e.getCause());
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return taken;
    }

    private boolean isRegistered(Object target) {
        for (Subscriber subscriber : subscribers) {
            if (subscriber.target == target) {
                return true;
            }
        }
        return false;
    }

    private static final class Subscriber {
        final Object target;
        final Method method;

        Subscriber(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }
}

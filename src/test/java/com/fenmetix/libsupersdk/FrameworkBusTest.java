/*
 * Robolectric tests of the shared bus from BusProvider, which the plugins depend on. Listener
 * records "type:n" and the delivering thread for each PluginEvent and can be set to throw. The
 * first test covers duplicate registration, posting from another thread, a throwing subscriber and
 * unregistering; the second drives SuperSDK.callPlugin and checks which calls become events and
 * that each carries the activity as its context. tearDown unregisters the listener so the
 * singleton bus holds no stale subscriber.
 */
package com.fenmetix.libsupersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenmetix.libsupersdk.bus.Bus;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.supersdk.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bus rules the plugins rest on, and how the game's plugin calls become events. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkBusTest {
    public static class Listener {
        final List<String> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        RuntimeException fault;

        @Subscribe
        public void on(PluginEvent event) {
            got.add(event.getType() + ":" + event.getParams("n"));
            threads.add(Thread.currentThread());
            if (fault != null) {
                throw fault;
            }
        }
    }

    private final Bus bus = BusProvider.getInstance();
    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        bus.unregister(listener);
    }

    private static PluginEvent event(String type) {
        PluginEvent event = new PluginEvent();
        event.setType(type);
        return event;
    }

    @Test
    public void registrationDeliveryAndThreads() throws Exception {
        bus.register(listener);
        // Registering twice still delivers once, as the next assertion checks.
        bus.register(listener);
        bus.post(event("a"));
        assertEquals("[a:null]", listener.got.toString());

        // Off the main thread, post returns false and delivery waits on the main looper, so
        // nothing arrives yet.
        Thread other = new Thread(() -> assertFalse(bus.post(event("b"))));
        other.start();
        other.join();
        assertEquals(1, listener.got.size());
        // Running the main looper delivers "b", on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a:null, b:null]", listener.got.toString());
        assertSame(Looper.getMainLooper().getThread(), listener.threads.get(1));

        listener.fault = new IllegalStateException("plugin fault");
        try {
            // The subscriber's exception reaches the poster; "c" is recorded before it throws.
            bus.post(event("c"));
            fail("a subscriber's fault must not be swallowed");
        } catch (IllegalStateException e) {
            assertSame(listener.fault, e);
        }

        bus.unregister(listener);
        bus.post(event("d"));
        // Three entries (a, b, c): "d" is not delivered after unregistering.
        assertEquals(3, listener.got.size());
    }

    @Test
    public void gamePluginCallsBecomePluginEventsWithTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bus.register(listener);
        final List<Object> contexts = new ArrayList<>();
        bus.register(new Object() {
            @Subscribe
            public void on(PluginEvent event) {
                contexts.add(event.getContext());
                // Unregistering itself during delivery means only the first call's context is
                // recorded.
                bus.unregister(this);
            }
        });

        // The JSON params become the event's params, so "n" reads back as 5.
        SuperSDK.callPlugin("T1", "{\"UNITY_OBJ\":\"Game\",\"n\":5}");
        // Empty params still post an event, with no "n".
        SuperSDK.callPlugin("T2", "");
        // Unparseable params post no event.
        SuperSDK.callPlugin("T3", "{not json");
        assertEquals("[T1:5, T2:null]", listener.got.toString());
        assertEquals(1, contexts.size());
        assertSame(activity, contexts.get(0));
    }
}

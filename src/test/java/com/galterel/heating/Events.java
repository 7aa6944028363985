/*
 * Collects every object posted on App.eventBus into a list through one catch-all subscriber, and
 * tests drain that list with next, which idles the looper until an event of the wanted type is
 * there and then removes the first one. Create an instance before the calls whose events are
 * wanted, and call close in teardown so the listener does not stay on the static bus for the next
 * test.
 */
package com.galterel.heating;

import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: records every event posted on {@link App#eventBus} from its creation until
 * {@link #close()}, for tests that call the services as the app does and read what they post.
 */
public final class Events {

    /**
     * Copy-on-write, so the test thread can stream over and remove from the list while the
     * subscriber appends to it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    };

    public Events() {
        App.eventBus.register(listener);
    }

    public void close() {
        App.eventBus.unregister(listener);
    }

    /** Waits for the next event of the type and takes it from the list. */
    public <T> T next(Class<T> type) {
        StandIn.waitFor(() -> events.stream().anyMatch(type::isInstance));
        Object event = events.stream().filter(type::isInstance).findFirst().get();
        events.remove(event);
        return type.cast(event);
    }

    /**
     * Every login is followed by a read of the heating information, one per App created in this
     * JVM; lets them through until the events have been quiet for 300 ms, then forgets them all.
     */
    public void settleAfterLogin() {
        next(ApartmentHeatingInformationChangedEvent.class);
        // Repeats 300 ms waits until a whole wait adds no event; size starts at -1 so the loop
        // always runs at least once, even when the list is empty.
        for (int size = -1; size != events.size(); ) {
            size = events.size();
            long quietUntil = System.currentTimeMillis() + 300;
            StandIn.waitFor(() -> System.currentTimeMillis() > quietUntil);
        }
        events.clear();
    }
}

/*
 * Every call goes through one EventBus, built on first use with the generated subscriber index and
 * installed as EventBus.getDefault(), so register, post and unregister all reach the same bus.
 */
package net.dortero.tsp.common.utils;

import org.greenrobot.eventbus.EventBus;

import qy.net.eventbustest.MyEventBusIndex;

/**
 * The app's event bus: the default EventBus, installed once with the generated subscriber index.
 */
public class EventBusUtils {

    private static EventBus eventBus;

    /**
     * Synchronized so that only one thread builds the bus; installDefaultEventBus throws if a
     * default bus already exists.
     */
    private static synchronized EventBus getBus() {
        if (eventBus == null) {
            eventBus = EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
        }
        return eventBus;
    }

    public static void register(Object subscriber) {
        getBus().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        getBus().unregister(subscriber);
    }

    public static void post(Object event) {
        getBus().post(event);
    }

    public static void removeAllStickyEvents() {
        getBus().removeAllStickyEvents();
    }
}

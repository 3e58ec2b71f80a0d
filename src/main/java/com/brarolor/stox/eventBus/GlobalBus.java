package com.brarolor.stox.eventBus;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus shared by every screen that posts or subscribes.
 */
public class GlobalBus {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}

// Stand-in (internal) for the ToBid mediation SDK's side of its custom-adapter contract: every call* an adapter
// makes reaches the mediation host as one named event through eventListener.
package com.velrilio.sdk.custom;

public abstract class WMCustomEvents {
    public interface EventListener {
        void onAdapterEvent(Object source, String event, Object... args);
    }

    public EventListener eventListener;

    protected final void report(String event, Object... args) {
        if (eventListener != null) eventListener.onAdapterEvent(this, event, args);
    }
}

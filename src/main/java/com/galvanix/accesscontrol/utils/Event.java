/*
 * Wraps one value so that a LiveData observer acts on it only once.
 */
package com.galvanix.accesscontrol.utils;

/**
 * A value handed out once through LiveData: reading it marks it handled, so an observer that
 * sees it again (e.g. after a configuration change) skips it.
 */
public class Event<T> {
    private final T content;
    /**
     * False until getEvent is first called, and it never goes back to false.
     */
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Observers check this before calling getEvent, because getEvent always sets the flag.
     */
    public boolean isHandled() {
        return handled;
    }

    /** The content; marks the event handled. */
    public T getEvent() {
        // The flag is set even when the content is null.
        handled = true;
        return content;
    }
}

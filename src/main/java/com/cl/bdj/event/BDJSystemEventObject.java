package com.cl.bdj.event;

/** An event run by a BDJEventQueue: callEvent() on the queue's thread, then release(). */
public interface BDJSystemEventObject {

    void callEvent();

    /** Also called instead of callEvent() when a stopped queue drops the event. */
    default void release() {
    }
}

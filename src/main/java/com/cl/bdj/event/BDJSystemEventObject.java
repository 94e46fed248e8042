package com.cl.bdj.event;

/** An event run by a BDJEventQueue: callEvent() on the queue's thread, then release(). */
public interface BDJSystemEventObject {

    void callEvent();

    void release();
}

package com.cl.bdj.event;

import com.cl.bdj.appmanager.MainXletContext;

/** An Xlet's queue for media events, kept apart so that they do not wait behind its other events. */
public class BDJMediaEventQueue extends BDJEventQueue {

    public BDJMediaEventQueue(MainXletContext context, ThreadGroup group, String name) {
        super(context, group, name);
    }
}

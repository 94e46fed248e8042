package com.cl.bdj.media.control;

/** A control told each time its player gets its decoder resource (at every prefetch). */
public interface ActiveControl {

    public void activeControl(int resourceId);
}

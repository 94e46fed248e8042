package com.cl.bdj.event;

/** A command run by a BDJCommandRunner: execute() on the runner's thread, then release(). */
public interface BDJCommand {

    void execute();

    void release();
}

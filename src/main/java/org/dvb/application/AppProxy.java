package org.dvb.application;

/** Controls one application and reports its state. */
public interface AppProxy {

    int STARTED = 0;
    int DESTROYED = 1;
    int NOT_LOADED = 2;
    int PAUSED = 3;
    int INVALID = 4;

    int getState();

    void start();

    void start(String[] args);

    void stop(boolean forced);

    void pause();

    void resume();

    void addAppStateChangeEventListener(AppStateChangeEventListener listener);

    void removeAppStateChangeEventListener(AppStateChangeEventListener listener);
}

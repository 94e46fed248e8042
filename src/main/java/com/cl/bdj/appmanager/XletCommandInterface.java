package com.cl.bdj.appmanager;

import org.dvb.application.AppStateChangeEventListener;

/**
 * The lifecycle commands of an application, as its proxy takes them from the global context.
 * The AppProxy that AppsDatabase hands to Xlets is an adapter over this interface.
 */
interface XletCommandInterface {

    int getState();

    void startBDJApp(String[] parameters);

    void pauseBDJApp();

    void resumeBDJApp();

    void destroyBDJApp(boolean unconditional);

    void release();

    void addAppStateChangeEventListener(AppStateChangeEventListener listener);

    void removeAppStateChangeEventListener(AppStateChangeEventListener listener);
}

package org.dvb.application;

import com.cl.bdj.appmanager.BDJAppManager;

/** The applications of the current title, as the platform's app manager holds them. */
public class AppsDatabase {

    private static final AppsDatabase s_instance = new AppsDatabase();

    public static AppsDatabase getAppsDatabase() {
        return s_instance;
    }

    /** The proxy of the application, or null when the current title has no such application. */
    public AppProxy getAppProxy(AppID key) {
        return key == null ? null : BDJAppManager.getInstance().getAppProxy(key.getOID(), key.getAID());
    }

    protected AppsDatabase() {
    }
}

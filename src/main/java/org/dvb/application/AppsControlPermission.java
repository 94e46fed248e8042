package org.dvb.application;

import java.security.BasicPermission;
import java.security.Permission;

/** Permission to control the lifecycle of other applications (name and actions are ignored). */
public final class AppsControlPermission extends BasicPermission {

    public AppsControlPermission() {
        super("*");
    }

    public boolean implies(Permission p) {
        return p instanceof AppsControlPermission;
    }
}

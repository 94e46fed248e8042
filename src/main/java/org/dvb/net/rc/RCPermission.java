package org.dvb.net.rc;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;

/** Permission to use the return channel: "target:default" or "target:<number>" (a trailing '*' matches a prefix). */
public final class RCPermission extends BasicPermission {

    public RCPermission(String name) {
        super(name);
    }

    public boolean implies(Permission p) {
        if (!(p instanceof RCPermission)) {
            return false;
        }
        String name = getName();
        if (name.endsWith("*")) {
            return p.getName().startsWith(name.substring(0, name.length() - 1));
        }
        return name.equals(p.getName());
    }

    /** None of its own: the default one asks implies of each grant (BasicPermission's knows only ".*"). */
    public PermissionCollection newPermissionCollection() {
        return null;
    }
}

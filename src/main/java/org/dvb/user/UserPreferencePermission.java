package org.dvb.user;

import java.security.BasicPermission;

/** Permission to "read" or "write" user preferences. */
public final class UserPreferencePermission extends BasicPermission {

    public UserPreferencePermission(String name) {
        super(name);
    }
}

package org.dvb.media;

import java.security.BasicPermission;

/** Permission to use the drip-feed data source. */
public final class DripFeedPermission extends BasicPermission {

    public DripFeedPermission(String name) {
        super(name);
    }
}

package org.bluray.vfs;

import java.security.BasicPermission;

/** Permission to use the virtual file system (VFSManager). */
public class VFSPermission extends BasicPermission {

    public VFSPermission(String name) {
        super(name);
    }
}

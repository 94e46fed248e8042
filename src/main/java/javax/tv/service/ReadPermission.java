package javax.tv.service;

import java.security.Permission;

import javax.tv.locator.Locator;

/** Permission to read the service information named by a locator ("*" reads all). */
public final class ReadPermission extends Permission {

    public ReadPermission(Locator locator) {
        super(locator.toExternalForm());
    }

    public boolean implies(Permission p) {
        return p instanceof ReadPermission && (getName().equals("*") || getName().equals(p.getName()));
    }

    public boolean equals(Object o) {
        return o instanceof ReadPermission && getName().equals(((ReadPermission) o).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    public String getActions() {
        return "";
    }
}

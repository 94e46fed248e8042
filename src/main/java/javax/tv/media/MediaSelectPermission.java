package javax.tv.media;

import java.security.Permission;

import javax.tv.locator.Locator;

/** Permission to select the media named by a locator ("*" selects any). */
public final class MediaSelectPermission extends Permission {

    public MediaSelectPermission(Locator locator) {
        super(locator.toExternalForm());
    }

    public boolean implies(Permission p) {
        return p instanceof MediaSelectPermission && (getName().equals("*") || getName().equals(p.getName()));
    }

    public boolean equals(Object o) {
        return o instanceof MediaSelectPermission && getName().equals(((MediaSelectPermission) o).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    public String getActions() {
        return "";
    }
}

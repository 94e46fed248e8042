package javax.tv.service.selection;

import java.security.Permission;

/** Permission to select a service (locator "*" for any) in a service context ("own" or "*"). */
public final class SelectPermission extends Permission {

    private final String m_actions;

    public SelectPermission(String locator, String actions) {
        super(locator);
        m_actions = actions.trim();
    }

    public boolean implies(Permission p) {
        if (!(p instanceof SelectPermission)) {
            return false;
        }
        SelectPermission s = (SelectPermission) p;
        return (getName().equals("*") || getName().equals(s.getName()))
                && (m_actions.equals("*") || m_actions.equals(s.m_actions));
    }

    public boolean equals(Object o) {
        return o instanceof SelectPermission && getName().equals(((SelectPermission) o).getName())
                && m_actions.equals(((SelectPermission) o).m_actions);
    }

    public int hashCode() {
        return getName().hashCode() ^ m_actions.hashCode();
    }

    public String getActions() {
        return m_actions;
    }
}

package javax.tv.service.selection;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Permission on service contexts: name "access", "create", "destroy", "getServiceContentHandlers",
 * "stop" or "*"; actions "own" or "*".
 */
public final class ServiceContextPermission extends BasicPermission {

    private final String m_actions;

    public ServiceContextPermission(String name, String actions) {
        super(name);
        m_actions = actions.trim();
    }

    public boolean implies(Permission p) {
        return super.implies(p)
                && (m_actions.equals("*") || m_actions.equals(((ServiceContextPermission) p).m_actions));
    }

    public boolean equals(Object o) {
        return o instanceof ServiceContextPermission && getName().equals(((ServiceContextPermission) o).getName())
                && m_actions.equals(((ServiceContextPermission) o).m_actions);
    }

    public int hashCode() {
        return getName().hashCode() ^ m_actions.hashCode();
    }

    public String getActions() {
        return m_actions;
    }
}

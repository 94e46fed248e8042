package org.dvb.user;

import java.util.HashMap;
import java.util.Map;

/** The player's user preferences, kept in memory with the standard defaults. */
public class UserPreferenceManager {
    private static final UserPreferenceManager s_instance = new UserPreferenceManager();

    private final Map<String, String[]> m_values = new HashMap<String, String[]>();

    private UserPreferenceManager() {
        m_values.put("User Language", new String[] { "eng" });
        m_values.put("Country Code", new String[] { "us" });
        m_values.put("Parental Rating", new String[] { "255" });
        m_values.put("Default Font Size", new String[] { "26" });
    }

    public static UserPreferenceManager getInstance() {
        return s_instance;
    }

    /** Fills the preference with its stored values (none for an unknown name). */
    public void read(Preference p) {
        String[] values;
        synchronized (m_values) {
            values = m_values.get(p.getName());
        }
        p.setValues(values);
    }
}

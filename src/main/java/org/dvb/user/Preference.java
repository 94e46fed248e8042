package org.dvb.user;

/** A named user preference holding values in order of preference. */
public abstract class Preference {
    private final String m_name;
    private String[] m_values = new String[0];

    Preference(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /** The preferred value, or null when there is none. */
    public String getMostFavourite() {
        return m_values.length == 0 ? null : m_values[0];
    }

    void setValues(String[] values) {
        m_values = values == null ? new String[0] : (String[]) values.clone();
    }
}

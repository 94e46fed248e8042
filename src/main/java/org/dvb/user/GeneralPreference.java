package org.dvb.user;

/** One of the standard preferences ("User Language", "Default Font Size", ...). */
public final class GeneralPreference extends Preference {
    public GeneralPreference(String name) {
        super(name);
    }
}

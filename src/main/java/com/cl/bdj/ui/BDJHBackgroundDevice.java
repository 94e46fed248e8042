package com.cl.bdj.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import java.util.List;

import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreenConfiguration;

/** The player's background plane. */
public class BDJHBackgroundDevice extends HBackgroundDevice {
    private final List<HScreenConfiguration> m_configs = BDJHConfigurations.create(2);
    private BDJHBackgroundConfiguration m_current = (BDJHBackgroundConfiguration) m_configs.get(0);

    public HBackgroundConfiguration getDefaultConfiguration() {
        return (HBackgroundConfiguration) m_configs.get(0);
    }

    public synchronized HBackgroundConfiguration getCurrentConfiguration() {
        return m_current;
    }

    public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate hbct) {
        return (HBackgroundConfiguration) BDJHConfigurations.best(m_configs, hbct);
    }

    public boolean setBackgroundConfiguration(HBackgroundConfiguration hbc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        BDJHBackgroundConfiguration b = m_configs.contains(hbc) ? (BDJHBackgroundConfiguration) hbc : null;
        return BDJHConfigurations.set(this, hbc, null, null, b);
    }

    /** Makes the configuration current (the planes are already set); null leaves it. */
    public synchronized void setupConfiguration(BDJHBackgroundConfiguration hbc) {
        if (hbc != null) {
            m_current = hbc;
        }
    }

    public void notifyHsconfigChange() {
        BDJTrace.info("background configuration: " + getCurrentConfiguration());
        super.notifyHsconfigChange();
    }

    public MainXletContext getReserver() {
        return super.getReserver();
    }
}

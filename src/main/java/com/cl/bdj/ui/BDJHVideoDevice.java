package com.cl.bdj.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import java.util.List;

import org.havi.ui.HConfigurationException;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;

/** The player's primary video plane. */
public class BDJHVideoDevice extends HVideoDevice {
    private final List<HScreenConfiguration> m_configs = BDJHConfigurations.create(1);
    private BDJHVideoConfiguration m_current = (BDJHVideoConfiguration) m_configs.get(0);

    public HVideoConfiguration getDefaultConfiguration() {
        return (HVideoConfiguration) m_configs.get(0);
    }

    public synchronized HVideoConfiguration getCurrentConfiguration() {
        return m_current;
    }

    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate hvct) {
        return (HVideoConfiguration) BDJHConfigurations.best(m_configs, hvct);
    }

    public boolean setVideoConfiguration(HVideoConfiguration hvc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        BDJHVideoConfiguration v = m_configs.contains(hvc) ? (BDJHVideoConfiguration) hvc : null;
        return BDJHConfigurations.set(this, hvc, null, v, null);
    }

    /** Makes the configuration current (the planes are already set); null leaves it. */
    public synchronized void setupConfiguration(BDJHVideoConfiguration hvc) {
        if (hvc != null) {
            m_current = hvc;
        }
    }

    public void notifyHsconfigChange() {
        BDJTrace.info("video configuration: " + getCurrentConfiguration());
        super.notifyHsconfigChange();
    }

    public MainXletContext getReserver() {
        return super.getReserver();
    }
}

package com.cl.bdj.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.util.BDJTrace;

import java.util.List;

import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreenConfiguration;

/** The player's graphics plane. */
public class BDJHGraphicsDevice extends HGraphicsDevice {
    private final List<HScreenConfiguration> m_configs = BDJHConfigurations.create(0);
    private BDJHGraphicsConfiguration m_current = (BDJHGraphicsConfiguration) m_configs.get(0);

    public HGraphicsConfiguration getDefaultConfiguration() {
        return (HGraphicsConfiguration) m_configs.get(0);
    }

    public synchronized HGraphicsConfiguration getCurrentConfiguration() {
        return m_current;
    }

    public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate hgct) {
        return (HGraphicsConfiguration) BDJHConfigurations.best(m_configs, hgct);
    }

    public boolean setGraphicsConfiguration(HGraphicsConfiguration hgc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        BDJHGraphicsConfiguration g = m_configs.contains(hgc) ? (BDJHGraphicsConfiguration) hgc : null;
        return BDJHConfigurations.set(this, hgc, g, null, null);
    }

    /** Makes the configuration current (the planes are already set); null leaves it. */
    public synchronized void setupConfiguration(BDJHGraphicsConfiguration hgc) {
        if (hgc != null) {
            m_current = hgc;
        }
    }

    /** The graphics configuration changed: the root scene follows the plane's size, then the listeners are told. */
    public void notifyHsconfigChange() {
        BDJTrace.info("graphics configuration: " + getCurrentConfiguration());
        if (BDRootScene.isRootSceneReady()) {
            BDRootScene.checkGraphicsPlaneSize();
        }
        super.notifyHsconfigChange();
    }

    public MainXletContext getReserver() {
        return super.getReserver();
    }
}

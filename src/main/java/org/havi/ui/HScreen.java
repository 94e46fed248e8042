package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.ui.BDJHBackgroundDevice;
import com.cl.bdj.ui.BDJHGraphicsDevice;
import com.cl.bdj.ui.BDJHVideoDevice;

/** The player's one screen with its graphics, video and background devices. */
public class HScreen {
    private static HScreen s_default;

    private final HGraphicsDevice m_graphics = new BDJHGraphicsDevice();
    private final HVideoDevice m_video = new BDJHVideoDevice();
    private final HBackgroundDevice m_background = new BDJHBackgroundDevice();

    private HScreen() {
    }

    public static synchronized HScreen getDefaultHScreen() {
        if (s_default == null) {
            s_default = new HScreen();
        }
        return s_default;
    }

    public HGraphicsDevice getDefaultHGraphicsDevice() {
        return m_graphics;
    }

    public HVideoDevice getDefaultHVideoDevice() {
        return m_video;
    }

    public HBackgroundDevice getDefaultHBackgroundDevice() {
        return m_background;
    }

    /** Drops the device reservations of an application that goes away. */
    void releaseDevices(MainXletContext context) {
        m_graphics.releaseFor(context);
        m_video.releaseFor(context);
        m_background.releaseFor(context);
    }
}

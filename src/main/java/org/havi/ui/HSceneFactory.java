package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.main.BDRootScene;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the scenes of one application (the factory is kept in its MainXletContext); each
 * scene covers the graphics plane and is added to the BDRootScene in front.
 */
public class HSceneFactory {
    private static HSceneFactory s_systemFactory;

    private final List<HScene> m_scenes = new ArrayList<HScene>();
    private HScene m_default;

    private HSceneFactory() {
    }

    /** The factory of the calling application (a platform-wide one outside applications). */
    public static HSceneFactory getInstance() {
        MainXletContext context = MainXletContext.getCurrentContext();
        synchronized (HSceneFactory.class) {
            if (context == null) {
                if (s_systemFactory == null) {
                    s_systemFactory = new HSceneFactory();
                }
                return s_systemFactory;
            }
            if (context.m_xletHSceneFactory == null) {
                context.m_xletHSceneFactory = new HSceneFactory();
            }
            return context.m_xletHSceneFactory;
        }
    }

    /** The application's scene, created (hidden, full plane) on the first call. */
    public HScene getDefaultHScene() {
        synchronized (this) {
            if (m_default != null) {
                return m_default;
            }
            m_default = new HScene();
            m_scenes.add(m_default);
        }
        BDRootScene root = BDRootScene.getInstance();
        Dimension size = root.getSize();
        m_default.setBounds(0, 0, size.width, size.height);
        root.add(m_default, 0);
        return m_default;
    }

    /** Removes a scene of this factory from the screen and frees it. */
    public void dispose(HScene scene) {
        synchronized (this) {
            if (!m_scenes.remove(scene)) {
                return;
            }
            if (m_default == scene) {
                m_default = null;
            }
        }
        BDRootScene root = BDRootScene.getInstance();
        if (root != null) {
            root.remove(scene);
        }
        scene.disposeImp();
    }

    /** Disposes every scene of the factory (the application goes away). */
    void disposeAll() {
        HScene[] scenes;
        synchronized (this) {
            scenes = m_scenes.toArray(new HScene[m_scenes.size()]);
        }
        for (int i = 0; i < scenes.length; i++) {
            dispose(scenes[i]);
        }
    }
}

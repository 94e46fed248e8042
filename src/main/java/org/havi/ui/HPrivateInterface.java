package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;

/** Bridge from the platform to package-private internals of org.havi.ui. */
public final class HPrivateInterface {
    private HPrivateInterface() {
    }

    /** The application context that created the component. */
    public static MainXletContext getComponentXletContext(HComponent component) {
        return component.getComponentXletContext();
    }

    /** The application context that created the scene (null once disposed). */
    public static MainXletContext getHSceneXletContext(HScene scene) {
        return scene.getHSceneXletContext();
    }

    public static void disposeHSceneFactory(HSceneFactory factory) {
        factory.disposeAll();
    }

    /** Drops the screen device reservations of an application that goes away. */
    public static void releaseHDevices(MainXletContext context) {
        HScreen.getDefaultHScreen().releaseDevices(context);
    }
}

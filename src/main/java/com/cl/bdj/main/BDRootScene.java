package com.cl.bdj.main;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJCommand;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.DxHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.awt.AWTEvent;
import java.awt.BDJBackdoor;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import org.havi.ui.HActionable;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HPrivateInterface;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HScreen;
import org.havi.ui.event.HActionEvent;

import sun.awt.NullGraphics;

/**
 * BD-J application's top level context
 *
 */
public class BDRootScene extends Frame implements KeyListener, AWTEventListener {

    /**
     * BDJCommand implementation for painting an BDJ scene by hscene.update().
     */
    private static class BDJPaintCommand implements BDJCommand {
        /**
         * the Graphic context which will be passed by hscene.update().
         */
        private Graphics m_currentGraphics = null;

        /**
         * which Scene to paint
         */
        private HScene m_hscene = null;

        /**
         * constructor.
         * 
         * @param hscene
         *            to paint.
         * @param g
         *            Graphic context to be passed in hscene.update().
         */
        public BDJPaintCommand(HScene hscene, Graphics g) {
            m_hscene = hscene;
            m_currentGraphics = g;
        }

        /**
         * @see com.cl.bdj.event.BDJCommand#execute()
         */
        public void execute() {
            try {
                // scene paint start marker
                DxHelper.addCommand(new int[] { 9 });
                // The finally block sends end marker 10 even when update() throws, so every start
                // marker 9 is matched by an end marker.
                m_hscene.update(m_currentGraphics);
            } finally {
                // scene paint end marker
                DxHelper.addCommand(new int[] { 10 });
            }
        }

        /**
         * @see com.cl.bdj.event.BDJCommand#release()
         */
        public void release() {
            // Drops the references so a released command no longer holds the scene or its
            // Graphics.
            m_hscene = null;
            m_currentGraphics = null;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return (new StringBuffer()).append(getClass().getName()).append("[m_hscene=").append(m_hscene).append(
                    ", m_currentGraphics=").append(m_currentGraphics).append("]").toString();
        }

    }

    /**
     * whether show verbose debug messages.
     */
    private static final boolean DEBUG = RegistryHelper.isDumpGraphicCommand();

    /**
     * flag to indicate that the root scene is created.
     */
    private static boolean HasInitialized = false;

    /**
     * Lock for synchronization
     */
    private static final Object m_InstanceLock = new Object();

    /**
     * Lock for synchronization
     */
    private static Object RootSceneReadyLock = new Object();

    /**
     * Instance of this class.
     */
    private static BDRootScene s_instance = null;

    private static final long serialVersionUID = 703238078907247306L;

    /**
     * Set once by initPresentation and never reset here.
     */
    static boolean HasInitPresentation = false;

    /**
     * Query the current screen configuration, get the graphics plane size and set the root scene to it.
     * 
     * @return true if the plane size changes.
     */
    public static synchronized boolean checkGraphicsPlaneSize() {
        return checkGraphicsPlaneSize(false);
    }

    /**
     * Query the current screen configuration, get the graphics plane size and set the root scene to it.
     * 
     * @param notifyResolutionChange
     *            boolean, true to only report a size change without resizing the root scene
     * @return true if the plane size changes.
     */
    public static synchronized boolean checkGraphicsPlaneSize(boolean notifyResolutionChange) {
        HGraphicsConfiguration hgc = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration();
        if (null == hgc) {
            BDJTrace.error("[resolution]screen configuration unknown");
            return false;
        }
        Dimension pixelResolution = hgc.getPixelResolution();
        if (null == pixelResolution) {
            BDJTrace.error("[resolution] screen size unknown");
            return false;
        }
        // Only a (0, 0) size is rejected. A size with just one zero dimension passes on to the
        // comparison.
        if (pixelResolution.width == 0 && pixelResolution.height == 0) {
            BDJTrace.error("[resolution] screen size (0, 0) is invalid");
            return false;
        }
        BDRootScene rootScene = getInstance();
        // If the root scene does not exist yet, no change is ever reported.
        if (rootScene != null && !rootScene.getSize().equals(pixelResolution)) {
            // With notifyResolutionChange set, the size is left unchanged, so later calls keep
            // reporting the same change until a resize happens.
            if (false == notifyResolutionChange) {
                if (DEBUG) {
                    BDJTrace.info((new StringBuffer()).append(rootScene).append(".setSize(").append(pixelResolution).append(")").toString());
                }
                // The frame is hidden while it is resized and its visible scenes are cleared, then
                // shown again.
                rootScene.setVisible(false);
                rootScene.setSize(pixelResolution);
                // clear the old image
                Component hscenes[] = rootScene.getComponents();
                for (int i = 0; i < hscenes.length; i++) {
                    if (hscenes[i].isVisible()) {
                        Graphics g = hscenes[i].getGraphics();
                        g.clearRect(0, 0, hscenes[i].getWidth(), hscenes[i].getHeight());
                        g.dispose();
                    }
                }
                rootScene.setVisible(true);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Query the current screen configuration to see if the aspect ratio change or not
     * 
     * @param aspectX
     *            aspect x scale
     * @param aspectY
     *            aspect y scale
     * @return boolean, true indicates aspect ratio has changed.
     */
    public static boolean checkAspectRatio(int aspectX, int aspectY) {
        HGraphicsConfiguration hgc = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration();
        if (null == hgc) {
            BDJTrace.error("[aspect ratio]screen configuration unknown");
            return false;
        }
        Dimension aspectRatio = hgc.getPixelAspectRatio();
        if (null == aspectRatio) {
            BDJTrace.error("[aspect ratio]screen aspect ratio unknown");
            return false;
        }
        // Here a single zero dimension is already invalid. An invalid or unknown ratio is reported
        // as "no change".
        if (aspectRatio.width == 0 || aspectRatio.height == 0) {
            BDJTrace.error("[aspect ratio] screen aspect ratio is invalid");
            return false;
        }
        // The ratio is compared component by component, not reduced. A current ratio of 16:9
        // against arguments 32 and 18 counts as a change.
        if (aspectX != aspectRatio.width || aspectY != aspectRatio.height) {
            return true;
        }

        return false;
    }

    /**
     * Gets the instance of the root scene.
     * 
     * @return the instance.
     */
    public static BDRootScene getInstance() {
        synchronized(m_InstanceLock) {
            return s_instance;
        }
    }

    /**
     * The <code>initRootScene</code> method initialize the root scene
     */
    public static synchronized void initRootScene() {
        // The instance is created at most once. HasInitialized is set under RootSceneReadyLock so
        // that threads in waitForRootSceneReady see it and wake up.
        synchronized (m_InstanceLock) {
            if (s_instance == null) {
                s_instance = new BDRootScene();
                synchronized (RootSceneReadyLock) {
                    HasInitialized = true;
                    RootSceneReadyLock.notifyAll();
                }
                m_InstanceLock.notifyAll();
            }
        }
    }

    /**
     * To deteremine if presentation is started.
     * 
     * @return true if presentation is started.
     */
    public static boolean isPresentationStarted() {
        return HasInitPresentation;
    }

    /**
     * Test if the root scene is ready.
     * 
     * @return true if the root scene has been created.
     */
    public static boolean isRootSceneReady() {
        return s_instance != null;
    }

    /**
     * Wait for root scene is ready. If root scene is not yet initialized, the caller will block until it is.
     */
    public static void waitForRootSceneReady() {
        boolean interrupted = false;
        synchronized (RootSceneReadyLock) {
            // The loop re-checks the flag, so a spurious wakeup goes back to waiting.
            while (!HasInitialized) {
                try {
                    RootSceneReadyLock.wait();
                } catch (InterruptedException e) {
                    interrupted = true; // kept for the caller once the root scene is ready
                }
            }
        }
        if (interrupted) {
            // The interrupt status is restored only after the root scene is ready. An interrupt
            // never cuts the wait short.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Creates the root scene sized to the initial HAVi graphics resolution of the current title.
     */
    public BDRootScene() {
        this.addKeyListener(this);
        // The initial size comes from the HAVi configuration of the current title: size[0] is the
        // width and size[1] is the height.
        int configID = AppsDatabaseHelper.getInitHAVIConfigId(BDJTitleInfoHelper.getCurrentTitleNumberFromC());
        int[] size = AppsDatabaseHelper.getInitHAViGraphicsResolution(configID);
        this.setSize(size[0], size[1]);
        // With no layout manager, the bounds set on each HScene are kept as they are.
        this.setLayout(null);
    }

    /**
     * Moves the given HScene to the top of the z-order if it is contained in this root scene.
     * 
     */
    public void bringToFront(HScene hscene) {
        // A scene that is not contained in this root scene is ignored.
        if (!isAncestorOf(hscene)) {
            return;
        }
        synchronized (getTreeLock()) {
            setComponentZOrder(hscene, 0); // stays displayable: a paint running meanwhile is not lost
        }
    }

    /**
     * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
     */
    public void eventDispatched(AWTEvent event) {
        // Only key events are handled. The key code is looked up as a shortcut on the default
        // HScene, and a match fires ACTION_PERFORMED with that component's action command.
        if (event instanceof KeyEvent) {
            KeyEvent evt = (KeyEvent) event;
            MainXletContext context = MainXletContext.getCurrentContext();
            // Without a current xlet context, the event is dropped after the assertion.
            if (context == null) {
                BDJAssert.doAssert(false, "eventDispatched() called in an unknown app context");
                return;
            }
            HScene hscene = HSceneFactory.getInstance().getDefaultHScene();
            HActionable hactionable = hscene.getShortcutComponent(evt.getKeyCode());
            if (hactionable != null) {
                hactionable.processHActionEvent(new HActionEvent(hactionable, HActionEvent.ACTION_PERFORMED, hactionable
                        .getActionCommand()));
            }
        }
    }

    /**
     * @see java.awt.Component#getGraphics()
     */
    public Graphics getGraphics() {
        return new NullGraphics(this);
    }

    /**
     * Initially show the HScene of the application
     * 
     */
    public void initPresentation() {
        // The flag is tested and set under m_InstanceLock, so show() runs at most once even when
        // several threads call this method.
        synchronized (m_InstanceLock) {
            if (HasInitPresentation) {
                return;
            }
            HasInitPresentation = true;
        }

        // show() is called outside the lock.
        show();
    }

    /**
     * Reports the focusability of this Frame as its superclass does.
     */
    public boolean isFocusable() {
        return super.isFocusable();
    }

    /**
     * Always reports this Frame as focused.
     */
    public boolean isFocused() {
        return true;
    }

    /**
     * Always reports this Frame as showing.
     */
    public boolean isShowing() {
        return true;
    }

    /**
     * Key pressed detected
     * 
     * @param e
     *            KeyEvent
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        if (DEBUG) {
            BDJTrace.info((new StringBuffer()).append("BDRootScene.keyPressed(").append(e).append(")").toString());
        }
    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Key typed detected
     * 
     * @param e
     *            KeyEvent
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
        if (DEBUG) {
            BDJTrace.info((new StringBuffer()).append("BDRootScene.keyTyped(").append(e).append(")").toString());
        }
    }

    /**
     * Paints the visible HScenes within the clip area of g.
     * 
     * @param g
     *            Graphics whose clip bounds limit the painting
     */
    public void paint(Graphics g) {
        paintRootSceneComponents(g);
    }

    /**
     * Remove a component from BDRootScene.
     */
    public void remove(Component comp) {
        super.remove(comp);
        // when the last HScene is removed, an event is dispatched to the root scene
        Component cmp[] = getComponents();
        // The event is dispatched only when the last child has just been removed. It is a
        // synthetic MOUSE_MOVED at (0, 0) with a click count of 1.
        if (((null == cmp) || (0 == cmp.length)) && ((null == cmp) || (0 == cmp.length))) {
            dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 0, 0, 1, false));
        }
    }

    /**
     * To show or hide BDRootScene.
     */
    public void setVisible(boolean b) {
        if (DEBUG) {
            BDJTrace.info((new StringBuffer()).append(this).append(".setVisible(").append(b).append(")").toString());
        }
        super.setVisible(b);
    }

    /**
     * To inform dx to update itself layout.
     */
    public void syncSceneLayout() {
        // The tree lock keeps the child list and each scene's visibility fixed between the
        // counting loop and the filling loop, so the array size matches the number of entries
        // written.
        synchronized (getTreeLock()) {
            if (DEBUG) {
                BDJTrace.info((new StringBuffer()).append(this).append(".syncSceneLayout() started.").toString());
            }
            Component components[] = getComponents();
            int numVisibleComponents = 0;
            // get the number of visible HScene
            for (int i = components.length - 1; i >= 0; i--) {
                // Every child is cast to HScene, so adding any other Component to the root scene
                // makes this throw ClassCastException.
                HScene hscene = (HScene) components[i];
                if (hscene.isVisible() && hscene.isDisplayable()) {
                    numVisibleComponents++;
                }
            }

            // Command layout: [8, total length, then 5 ints per visible scene]. With two visible
            // scenes the array holds 2 + 2 * 5 = 12 ints, and command[1] is 12.
            int sceneDescriptionSize = 5; // Image imageid, int x, y, width, height
            int command[] = new int[2 + numVisibleComponents * sceneDescriptionSize];
            // scene layout command
            command[0] = 8;
            command[1] = command.length;

            int layoutCursor = 2;
            // Scenes are written from the last child to the first, bottom to top. Index 0, which
            // bringToFront uses, is therefore described last.
            for (int i = components.length - 1; i >= 0; i--) {
                HScene hscene = (HScene) components[i];
                if (DEBUG) {
                    BDJTrace.info((new StringBuffer()).append(this).append("syncSceneLayout(): components[").append(i).append("]=").append(components[i]).toString());
                }
                if (hscene.isVisible() && hscene.isDisplayable()) {
                    Rectangle bound = hscene.getBounds();
                    Image sceneImage = hscene.getBuffer();
                    int imageID = BDJBackdoor.getImageID(sceneImage);
                    command[layoutCursor + 0] = imageID;
                    command[layoutCursor + 1] = bound.x;
                    command[layoutCursor + 2] = bound.y;
                    command[layoutCursor + 3] = bound.width;
                    command[layoutCursor + 4] = bound.height;
                    layoutCursor += sceneDescriptionSize;
                }
            }
            DxHelper.addCommand(command);
        }
    }

    /**
     * @see java.awt.Frame#toString()
     */
    public String toString() {
        return (new StringBuffer()).append(getClass().getName()).append("[Size(").append(getWidth()).append(", ").append(getHeight()).append("), getComponents().length=").append(getComponents().length).append("]").toString();
    }

    /**
     * different from super.update(g), it does not clear any screen
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Paint the root scene components.
     * 
     * @param g
     */
    private void paintRootSceneComponents(Graphics g) {
        Component components[] = getComponents();
        // Painting goes from the last child to the first, so the scene at index 0 is drawn last
        // and ends up on top.
        for (int i = components.length - 1; i >= 0; i--) {
            HScene scene = (HScene) components[i];
            if (scene.isVisible() && scene.isDisplayable()) {
                Graphics cg = scene.getGraphics();
                // g must carry a clip. The clip is shifted into scene coordinates: a clip of (100,
                // 50, 200, 100) over a scene at (40, 20) becomes (60, 30, 200, 100).
                Rectangle rect = g.getClipBounds();
                cg.clipRect(rect.x - scene.getX(), rect.y - scene.getY(), rect.width, rect.height);
                BDJPaintCommand paintCommand = new BDJPaintCommand(scene, cg);
                // The paint command is handed to the xlet context that owns the scene, not to the
                // caller's context.
                MainXletContext context = HPrivateInterface.getHSceneXletContext(scene);
                if (DEBUG) {
                    BDJTrace.trace("context.sendPaintCommand(paintCommand=" + paintCommand + ") START");
                }
                context.sendPaintCommand(paintCommand);
                if (DEBUG) {
                    BDJTrace.trace("context.sendPaintCommand(paintCommand=" + paintCommand + ") END");
                }
                cg.dispose();
            }
        }
    }
};

package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.FAAManager;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.security.BDJSecurityManager;
import com.cl.bdj.ui.helper.HComponentOrderingHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.DiscFontManager;
import com.cl.bdj.util.FontIndexEntry;

import java.awt.AlphaComposite;
import java.awt.BDJBackdoor;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.bluray.ui.FrameAccurateAnimation;
import org.dvb.ui.DVBBufferedImage;
import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;
import org.havi.ui.event.HEventGroup;
import org.havi.ui.event.HKeyCapabilities;
import org.havi.ui.event.HRcCapabilities;

/**
 * HScene class is used as a root component, which supports overlapping, input
 * event management and retrieving pixel coordinates value.
 */
public class HScene extends Container implements HComponentOrdering {
    /**
     * The background mode value in which the background is filled with the
     * background color.
     */
    public static final int BACKGROUND_FILL = 1;
    /**
     * The render mode which indicates that the background image is centered
     * in the space available for background.
     */
    public static final int IMAGE_CENTER = 2;
    /**
     * The render mode which indicates that no image is rendered as background.
     */
    public static final int IMAGE_NONE = 0;
    /**
     * The render mode which indicates that the image is sized to fit the space
     * available for background.
     */
    public static final int IMAGE_STRETCH = 1;
    /**
     * The render mode which indicates that the image is tiled both vertically and
     * horizontally in the background.
     */
    public static final int IMAGE_TILE = 3;
    /**
     * The background mode value in which the background is left blank.
     */
    public static final int NO_BACKGROUND_FILL = 0;

    private static final long serialVersionUID = 6001842399993814273L;

    private int m_backgroundMode;
    private int m_renderMode;
    private boolean m_shortCutsEnabled;

    private boolean m_isActive;

    /**
     * Tracked separately from AWT's visible flag. setVisible and requestFocus use it.
     */
    private boolean m_isVisible = true;
    private Image m_backgroundImage;

    // lock for guarding member m_buffer
    private Object m_bufferLock = new Object();

    // scene level double buffer
    private Image m_buffer = null;

    private HComponentOrderingHelper m_componentOrderingHelper;
    private HEventGroup m_eventGroup;
    /**
     * Set by repaint() and repaint(long), cleared by the paint that recognises a whole-scene clip.
     */
    private Rectangle m_repaintWholeHScene = null;
    /**
     * Integer key code to HActionable, with at most one key per actionable.
     */
    private Hashtable m_shortcuts;
    private WindowListener m_windowListener;
    /**
     * The context current when the scene is constructed, not when it is used.
     */
    private MainXletContext m_xletContext = MainXletContext.getCurrentContext();

    static Class frameAccurateAnimationClass;

    /**
    * Creates an HScene instance.
    */
    protected HScene() {
        this.m_componentOrderingHelper = new HComponentOrderingHelper(this);
        this.m_shortcuts = new Hashtable();
        setLayout(null);
        // m_isVisible starts true, so this call passes the early return in setVisible and really
        // hides the new scene.
        setVisible(false);
        m_backgroundImage = null;
        m_backgroundMode = NO_BACKGROUND_FILL;
        m_renderMode = IMAGE_NONE;
        m_shortCutsEnabled = true;
        m_isActive = true;
        m_eventGroup = new HEventGroup();
        // The event group starts with every key from both capability sets.
        int[] supportedKey = HKeyCapabilities.getSupported();
        for (int i = 0; i < supportedKey.length; i++) {
            m_eventGroup.addKey(supportedKey[i]);
        }

        supportedKey = HRcCapabilities.getSupported();
        for (int i = 0; i < supportedKey.length; i++) {
            m_eventGroup.addKey(supportedKey[i]);
        }

        // Fully transparent, so paint fills clear to transparent and isOpaque is false in
        // BACKGROUND_FILL mode until a caller sets an opaque colour.
        setBackground(new Color(0, 0, 0, 0));

        reloadDefaultFont();
    }

    /**
     * Adds the specified component to this scene. A FrameAccurateAnimation
     * is also reported as displayed to the FAA manager.
     * 
     * @param comp
     *            the component to be added.
     * @return the component.
     */
    public Component add(Component comp) {
        Component c = super.add(comp);

        if (comp instanceof FrameAccurateAnimation) {
            BDJSecurityManager.getInstance().enterMiddleWare();
            try {
                // The class is resolved once and cached in a static field. Concurrent first calls
                // may both load it, which yields the same Class. A NoClassDefFoundError from
                // loadClass is an Error, so it escapes this catch after the component has already
                // been added.
                Field f = (frameAccurateAnimationClass == null
                        ? frameAccurateAnimationClass = loadClass("org.bluray.ui.FrameAccurateAnimation")
                        : frameAccurateAnimationClass).getDeclaredField("m_id");
                f.setAccessible(true);
                // m_id's string form must parse as a decimal int. A failure is printed, and the
                // component stays added without its display state being reported.
                FAAManager.getInstance().setDisplayState(Integer.parseInt(f.get(comp).toString()), true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always paired with enterMiddleWare, even when reflection fails.
                BDJSecurityManager.getInstance().leaveMiddleWare();
            }

        }
        return c;
    }

    /**
     * Adds a component to this HScene directly below the specified component.
     * 
     * @param component
     *            the new component to add to this HScene.
     * @param front
     *            the component to add directly behind.
     * @return the new component.
     */
    public Component addAfter(Component component, Component front) {
        return this.m_componentOrderingHelper.addAfter(component, front);
    }

    /**
     * Adds a component to this HScene directly above the specified component.
     * 
     * @param component
     *            the new component to add to this HScene.
     * @param behind
     *            the component to add directly in front of.
     * @return the new component.
     */
    public Component addBefore(Component component, Component behind) {
        return this.m_componentOrderingHelper.addBefore(component, behind);
    }

    /**
     * Makes this Scene displayable and resyncs the root scene layout.
     */
    public void addNotify() {
        super.addNotify();
        BDRootScene.getInstance().syncSceneLayout();
    }

    /**
     * Associates a key code with an HActionable. A key code previously bound
     * to the same HActionable, and an HActionable previously bound to the
     * key code, are replaced by the new binding.
     * 
     * @param keyCode
     *            the virtual key code value that triggers the shortcut.
     * @param comp
     *            the HActionable that will be activated.
     * @return <code>false</code> if the key code is 0, otherwise
     *         <code>true</code>.
     */
    public boolean addShortcut(int keyCode, HActionable comp) {
        // 0 is rejected, so getShortcutKeycode can use 0 to mean "not bound".
        if (0 == keyCode)
            return false;

        // Keeps the binding one-to-one: the actionable's old key is dropped and any actionable on
        // the new key is replaced. A null comp throws NullPointerException from Hashtable.
        int myKeyCode = getShortcutKeycode(comp);
        if (0 != myKeyCode)
            removeShortcut(myKeyCode);

        Integer key = new Integer(keyCode);
        if (m_shortcuts.containsKey(key))
            m_shortcuts.remove(key);
        m_shortcuts.put(key, comp);

        return true;
    }

    /**
     * Registers the specified listener to receive window activation and
     * deactivation events from this HScene.
     * 
     * @param wl
     *            the listener.
     */
    public void addWindowListener(WindowListener wl) {
        m_windowListener = HEventMulticaster.add(m_windowListener, wl);
    }

    /**
     * Releases this HScene through the HSceneFactory when called from an
     * xlet context.
     */
    public synchronized void dispose() {
        // Outside an xlet context dispose does nothing.
        if (null == MainXletContext.getCurrentContext())
            return;

        HSceneFactory.getInstance().dispose(this);
    }

    /**
     * Enables or disables the shortcut function for this HScene.
     * 
     * @param enable
     *            <code>true</code> to enable the shortcut function.
     */
    public void enableShortcuts(boolean enable) {
        m_shortCutsEnabled = enable;
    }

    public int[] getAllShortcutKeycodes() {
        // The first pass only counts entries to size the array.
        Enumeration en = m_shortcuts.keys();
        int codes = 0;
        while (en.hasMoreElements()) {
            en.nextElement();
            codes++;
        }

        int[] keyCodes = new int[codes];

        en = m_shortcuts.keys();
        codes = 0;
        while (en.hasMoreElements()) {
            Integer key = (Integer) en.nextElement();
            // Integer.hashCode is the int value itself. Order follows Hashtable enumeration and is
            // unspecified. An empty table yields a zero-length array.
            keyCodes[codes++] = key.hashCode();
        }

        return keyCodes;
    }

    /**
     * Returns the image being used in the background image of this
     * HScene. If the image is <code>null</code>, no image is in use.
     * 
     * @return the image in use. If no image is in use, it returns
     *         <code>null</code>.
     */
    public Image getBackgroundImage() {
        return m_backgroundImage;
    }

    /**
     * Returns the current background mode.
     * 
     * @return the current background mode.
     */
    public int getBackgroundMode() {
        return m_backgroundMode;
    }

    /**
     * Returns the buffer that is used for double buffering the graphics
     * output of this HScene, creating it on first use.
     * 
     * @return the buffer used for this HScene's graphics, or null if it
     *         could not be created.
     */
    public Image getBuffer() {
        synchronized (m_bufferLock) {
            // The buffer is created lazily at the current size. It stays null when
            // createDynamicImage returns null.
            if (m_buffer == null) {
                m_buffer = BDJBackdoor.createDynamicImage(getWidth(), getHeight());
            }
            return m_buffer;
        }
    }

    /**
     * Returns a Graphics for this HScene's back buffer, set to the scene's
     * font.
     * 
     * @return a valid Graphics for this component, or null if no buffer
     *         could be created.
     * @see java.awt.Component#getGraphics()
     */
    public Graphics getComponentGraphics() {
        Graphics g = null;
        synchronized (m_bufferLock) {
            if (m_buffer == null) {
                m_buffer = BDJBackdoor.createDynamicImage(getWidth(), getHeight());
            }
            if (m_buffer == null)
                return null;
            // The Graphics is taken under the lock. The font is set after release because it does
            // not touch m_buffer.
            g = m_buffer.getGraphics();
        }
        if (g == null)
            return null;
        g.setFont(getFont());
        return g;
    }

    /** The back buffer's graphics (AWT would derive a lightweight's from BDRootScene's NullGraphics). */
    public Graphics getGraphics() {
        return getComponentGraphics();
    }

    public Component getFocusOwner() {
        Component[] c = this.getComponents();

        // Only direct children are checked, so focus on a nested descendant returns null.
        for (int i = 0; i < c.length; i++) {
            if (c[i].hasFocus())
                return c[i];
        }

        return null;
    }

    public HEventGroup getKeyEvents() {
        return m_eventGroup;
    }

    /**
     * Returns the HScreenRectangle of this HScene, relative to the HScreen
     * it is in and based on the Rectangle parameter.
     * 
     * @param r
     *            The pixel coordinate Rectangle value.
     * @return The HScreenRectangle corresponding to the pixel coordinate
     *         Rectangle value.
     */
    public HScreenRectangle getPixelCoordinatesHScreenRectangle(Rectangle r) {
        HGraphicsConfiguration hgc = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration();
        Dimension pixelResolution = null;
        if (null==hgc) {
            // A null configuration falls back to 1920x1080. For example, (960, 540, 480, 270) maps
            // to (0.5, 0.5, 0.25, 0.25).
            pixelResolution = new Dimension(1920,1080);
        } else {
            pixelResolution = hgc.getPixelResolution();
        }
        return new HScreenRectangle((float) r.x / pixelResolution.width, 
                (float) r.y / pixelResolution.height, 
                (float) r.width / pixelResolution.width,
                (float) r.height / pixelResolution.height);
    }

    /**
     * Returns the current rendering mode for the
     * background image.
     * 
     * @return the current render mode.
     * 
     * @see #IMAGE_CENTER
     * @see #IMAGE_NONE
     * @see #IMAGE_STRETCH
     * @see #IMAGE_TILE
     */
    public int getRenderMode() {
        return m_renderMode;
    }

    /**
     * Returns a new HSceneTemplate describing this HScene: its graphics
     * configuration and its pixel and screen location and dimension.
     * 
     * @return a new HSceneTemplate describing this HScene.
     */
    public HSceneTemplate getSceneTemplate() {
        HSceneTemplate st = new HSceneTemplate();

        HGraphicsConfiguration hgc = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration();
        // Only the graphics configuration is a preference. Location and size are required, and the
        // configuration may be null.
        st.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, hgc, st.PREFERRED);
        Rectangle rect = this.getBounds();
        st.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(rect.x, rect.y), st.REQUIRED);

        st.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, new Dimension(rect.width, rect.height), st.REQUIRED);

        HScreenRectangle srect = this.getPixelCoordinatesHScreenRectangle(rect);
        st.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(srect.x, srect.y), st.REQUIRED);

        st.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(srect.width, srect.height),
                st.REQUIRED);

        return st;
    }

    /**
     * Returns the HActionable instance associated to a key code.
     * 
     * 
     * @param keyCode
     *            the virtual key code value.
     * @return the HActionable instance associated with the key code value or
     *         <code>null</code> if the key code has no
     *         shortcut associated with it.
     */
    public HActionable getShortcutComponent(int keyCode) {
        Integer key = new Integer(keyCode);
        if (m_shortcuts.containsKey(key))
            return (HActionable) m_shortcuts.get(key);
        return null;
    }

    public int getShortcutKeycode(HActionable comp) {
        // A linear search over keys. The first key whose actionable is equal wins, and 0 means
        // unbound.
        if (m_shortcuts.contains(comp)) {
            Enumeration en = m_shortcuts.keys();
            while (en.hasMoreElements()) {
                Integer key = (Integer) en.nextElement();
                if (comp.equals((HActionable) m_shortcuts.get(key)))
                    return key.hashCode();
            }
        }

        return 0;
    }

    /**
     * Returns whether this HScene is double buffered.
     * 
     * @return <code>true</code>; HScene is always double buffered.
     */
    public boolean isDoubleBuffered() {
        return true;
    }

    /**
     * Gets the state of whether the shortcut function is enabled
     * for this HScene component.
     * 
     * 
     * @return <code>true</code> if shortcuts are enabled.
     */
    public boolean isOpaque() {
        // Background colour fills are opaque only at alpha 255.
        if (getBackgroundMode() == BACKGROUND_FILL) {
            return getBackground().getAlpha() == 255;
        } else { // Check Background Image
            waitBackgroundImageReady();
            // A width or height of -1 means the image size is not known yet, so the scene is
            // reported as not opaque.
            if (m_backgroundImage == null || m_backgroundImage.getWidth(null) == -1
                    || m_backgroundImage.getHeight(null) == -1) {
                return false;
            }

            switch (getRenderMode()) {
            case HScene.IMAGE_STRETCH:
                if (m_backgroundImage != null) {
                    if (isBackgroundImageOpaque())
                        return true;
                }
                break;
            case HScene.IMAGE_CENTER:
                // A centered image covers the scene only when it is at least as large in both
                // directions. For example, a 1920x1080 image in a 1280x720 scene is drawn at
                // (-320, -180).
                if (m_backgroundImage != null && m_backgroundImage.getWidth(null) >= getWidth()
                        && m_backgroundImage.getHeight(null) >= getHeight()) {
                    if (isBackgroundImageOpaque())
                        return true;
                }
                break;
            case HScene.IMAGE_TILE:
                if (m_backgroundImage != null) {
                    if (isBackgroundImageOpaque())
                        return true;
                }
                break;
            }
            // IMAGE_NONE and scenes with no image reach here.
            return false;
        }
    }

    /**
     * Gets the state of whether the shortcut function is enabled
     * for this HScene component.
     * 
     * 
     * @return <code>true</code> if shortcuts are enabled.
     */
    public boolean isEnableShortcuts() {
        return m_shortCutsEnabled;
    }

    /**
     * Paints the HScene.
     * <p>
     * Paints the HScene in the specified
     * <code>Graphics</code> context. First, the background is
     * filled (either with the background color or the image
     * based on the background mode set), then it carries on
     * normal processing.
     * </p>
     * 
     * @param g
     *            the specified Graphics context.
     * 
     * @see java.awt.Component#paint(Graphics)
     */
    public void paint(Graphics g) {
        try {
            Component[] components = this.getComponents();
            Graphics2D g2 = (Graphics2D) g;
            Composite oldComposite = g2.getComposite();
            // Src makes the fills and the background image replace pixels instead of blending.
            // With the default background of alpha 0, a fill clears the area to transparent.
            g2.setComposite(AlphaComposite.Src);

            // A whole-scene repaint is detected when the clip covers the
            // visible part of the scene requested by repaint().
            boolean isRepaintWholeHScene = false;
            if (null != m_repaintWholeHScene) {
                Container parent = getParent();
                // With no parent nothing is painted, and the whole-scene request stays set for a
                // later paint.
                if (null == parent)
                    return;

                // The repaint counts as whole-scene only if the clip equals the part of the
                // scene's bounds inside the parent, moved to the origin. For example, a scene at
                // (1800, 0, 400, 300) in a 1920x1080 parent gives (1800, 0, 120, 300), compared as
                // (0, 0, 120, 300).
                Rectangle wholeRectAfterClip = parent.getBounds().intersection(m_repaintWholeHScene);
                wholeRectAfterClip.setLocation(0, 0);

                if (wholeRectAfterClip.equals(g.getClipBounds())) {
                    isRepaintWholeHScene = true;
                }
            }

            // On a whole-scene repaint, clear the background under the components before painting them.
            if (isRepaintWholeHScene) {
                // The request is consumed here, so only the first matching paint after repaint()
                // clears the background.
                m_repaintWholeHScene = null;

                switch (this.getBackgroundMode()) {
                case HScene.NO_BACKGROUND_FILL:
                    g.setColor(getBackground());
                    // Only the areas under children are cleared, so stale pixels under moved or
                    // repainted children are replaced. The rest of the scene keeps its contents.
                    for (int i = 0; i < components.length; i++) {
                        Rectangle bound = components[i].getBounds();
                        g.fillRect(bound.x, bound.y, bound.width, bound.height);
                    }
                    break;

                case HScene.BACKGROUND_FILL:
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    break;

                default:
                    break;
                }
            } else {
                // On partial repaints only BACKGROUND_FILL fills, over the whole scene. The clip
                // limits it to the damaged area.
                switch (this.getBackgroundMode()) {
                case HScene.BACKGROUND_FILL:
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    break;
                }

            }
            drawBackgroundImage(g);
            // The composite is restored before painting children, so they blend normally over the
            // background.
            g2.setComposite(oldComposite);

            super.paint(g);

            BDRootScene.getInstance().syncSceneLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the specified component one step toward the front of the
     * z-order.
     * 
     * @param component
     *            the component to move.
     * @return <code>true</code> if the component is moved; otherwise
     *         <code>false</code>.
     */
    public boolean pop(Component component) {
        return this.m_componentOrderingHelper.pop(component);
    }

    /**
     * Places the move component directly in front of the behind component.
     * 
     * @param move The component to be moved.
     * 
     * @param behind The component directly behind the move component afterwards.
     * 
     * @return boolean <code>true</code> if the component is moved;
     * otherwise <code>false</code>.
     */
    public boolean popInFrontOf(Component move, Component behind) {
        return this.m_componentOrderingHelper.popInFrontOf(move, behind);
    }

    /**
     * Places the specified component in front of all other components.
     * 
     * @param component The component to be moved.
     * 
     * @return boolean <code>true</code> if the component is moved;
     * otherwise <code>false</code>.
     */
    public boolean popToFront(Component component) {
        return this.m_componentOrderingHelper.popToFront(component);
    }

    /**
     * Moves the specified component one step toward the back of the
     * z-order.
     * 
     * @param component The component to be pushed.
     * 
     * @return boolean <code>true</code> if the component is pushed;
     * otherwise <code>false</code>.
     */
    public boolean push(Component component) {
        return this.m_componentOrderingHelper.push(component);
    }

    /**
     * Places the move component directly behind the front component.
     * 
     * @param move The component to be moved.
     * 
     * @param front The component directly in front of the move component afterwards.
     * 
     * @return boolean <code>true</code> if the component is pushed;
     * otherwise <code>false</code>.
     */
    public boolean pushBehind(Component move, Component front) {
        return this.m_componentOrderingHelper.pushBehind(move, front);
    }

    /**
     * Places the specified component behind all other components.
     * 
     * @param component The component to be pushed.
     * 
     * @return boolean <code>true</code> if the component is pushed;
     * otherwise <code>false</code>.
     */
    public boolean pushToBack(Component component) {
        return this.m_componentOrderingHelper.pushToBack(component);
    }

    /**
     * Sets the scene font from the disc's default font style and the user's
     * default font size preference.
     */
    public void reloadDefaultFont() {
        UserPreferenceManager prefMgr = UserPreferenceManager.getInstance();
        GeneralPreference pref = new GeneralPreference("Default Font Size");
        BDJSecurityManager.getInstance().enterMiddleWare();
        try {
            // The disc default font name is matched with ".otf" appended, ignoring case. The first
            // match sets the style, otherwise PLAIN.
            String sDefFontFileName = AppsDatabaseHelper.getDefaultFontFileName() + ".otf";
            int defFontStyle = Font.PLAIN;

            List fontIndexData = DiscFontManager.getFontIndexData();
            if (null != fontIndexData) {
                Iterator it = fontIndexData.iterator();
                while (it.hasNext()) {
                    FontIndexEntry entry = (FontIndexEntry) it.next();
                    if (entry.filename.equalsIgnoreCase(sDefFontFileName)) {
                        defFontStyle = entry.getFontStyle();
                        break;
                    }
                }
            }

            // A missing or non-numeric preference makes parseLong throw NumberFormatException.
            // That gives SansSerif plain 26, dropping the disc style. Any other exception
            // propagates after leaving middleware mode.
            prefMgr.read(pref);
            // Parsed as a long, then truncated to int by the cast.
            int defaultFontSize = (int) Long.parseLong(pref.getMostFavourite());
            Font newFont = new Font("SansSerif", defFontStyle, defaultFontSize);
            this.setFont(newFont);

        } catch (NumberFormatException e) {
            BDJTrace.trace("SetDefaultFont e");
            this.setFont(new Font("SansSerif", Font.PLAIN, 26));
        } finally {
            BDJSecurityManager.getInstance().leaveMiddleWare();
        }

    }

    /**
     * Makes this HScene undisplayable and resyncs the root scene layout.
     * 
     * To dispose of the HScene, call dispose.
     * 
     * @see HScene#dispose()
     */
    public void removeNotify() {
        super.removeNotify();
        BDRootScene.getInstance().syncSceneLayout();
    }

    public void remove(Component comp) {
        if (comp instanceof FrameAccurateAnimation) {
            BDJSecurityManager.getInstance().enterMiddleWare();
            try {
                Field f = (frameAccurateAnimationClass == null
                        ? frameAccurateAnimationClass = loadClass("org.bluray.ui.FrameAccurateAnimation")
                        : frameAccurateAnimationClass).getDeclaredField("m_id");
                f.setAccessible(true);
                // The display state is cleared before the component leaves the container.
                FAAManager.getInstance().setDisplayState(Integer.parseInt(f.get(comp).toString()), false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BDJSecurityManager.getInstance().leaveMiddleWare();
            }
        }
        super.remove(comp);
    }

    /**
     * Removes the Shortcut for the specified key code.
     * 
     * 
     * @param keyCode
     *            the virtual key code value.
     */
    public void removeShortcut(int keyCode) {
        Integer key = new Integer(keyCode);
        if (m_shortcuts.containsKey(key))
            m_shortcuts.remove(key);
    }

    /**
     * Removes the specified window listener so that it
     * no longer receives window events from this HScene.
     * 
     * 
     * @param wl
     *            the listener.
     */
    public void removeWindowListener(WindowListener wl) {
        m_windowListener = HEventMulticaster.remove(m_windowListener, wl);
    }

    /**
     * Repaint the whole HScene.
     */
    public void repaint() {
        // Recording the bounds lets paint recognise this as a whole-scene repaint. repaint(int,
        // int, int, int) does not set it, so partial repaints never clear around children.
        m_repaintWholeHScene = this.getBounds();
        super.repaint();
    }

    public void repaint(long tm) {
        m_repaintWholeHScene = this.getBounds();
        super.repaint(tm);
    }

    /**
     * Brings this HScene to the front and requests focus, if it is active,
     * visible and not already focused.
     */
    public void requestFocus() {
        // Ignored when inactive, hidden or already focused. The scene is brought to the front
        // before focus is requested.
        if (m_isActive && m_isVisible && !this.hasFocus()) {
            BDRootScene.getInstance().bringToFront(this);
            BDRootScene.getInstance().syncSceneLayout();
            super.requestFocus();
            return;
        }
    }

    /**
     * Sets the active state of the HScene. Deactivating an active HScene
     * dispatches a window deactivation event.
     * 
     * @param focus
     *            if <code>true</code> then active, <code>false</code> to
     *            inactive.
     */
    public void setActive(boolean focus) {
        // The deactivation event is sent only on an active-to-inactive change, with the root scene
        // as its source, before the flag changes.
        if (m_isActive && !focus) {
            dispatchEvent(new WindowEvent(BDRootScene.getInstance(), WindowEvent.WINDOW_DEACTIVATED));
        }

        m_isActive = focus;
    }

    /**
     * Sets an image that is used as the background image.
     * Invoke repaint() method to see the changes.
     * 
     * @param image
     *            the image to use.
     * 
     * @see #repaint()
     * @see #setBackgroundMode(int)
     */
    public void setBackgroundImage(Image image) {
        m_backgroundImage = image;
    }

    /**
     * Sets the background mode.
     * 
     * Invoke repaint() method to see the changes.
     * 
     * @param mode
     *            the background mode.
     * 
     * @exception IllegalArgumentException
     *                if mode is invalid.
     * 
     * @see #getBackgroundMode()
     * @see #repaint()
     * @see #setBackgroundImage(Image)
     * 
     */
    public void setBackgroundMode(int mode)
            throws IllegalArgumentException {
        // Only NO_BACKGROUND_FILL and BACKGROUND_FILL are valid.
        if (mode != BACKGROUND_FILL && mode != NO_BACKGROUND_FILL) {
            throw new IllegalArgumentException();
        }

        m_backgroundMode = mode;
    }

    /**
     * Sets the bounds for the HScene. The back buffer is reallocated when
     * the size changes.
     * 
     * 
     * @param x
     *            the x coordinate of the upper-left corner of the
     *            component.
     * @param y
     *            the y coordinate of the upper-left corner of the
     *            component.
     * @param width
     *            the width of the component.
     * @param height
     *            the height of the component.
     * @see java.awt.Component#setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, int width, int height) {
        Rectangle r = getBounds();

        boolean resized = (r.width != width) || (r.height != height);

        if (resized) {
            // The new buffer is created outside the lock so the lock is held only for the copy and
            // swap. Old contents are kept at the top-left, and a pure move keeps the existing
            // buffer.
            Image newbuffer = BDJBackdoor.createDynamicImage(width, height);
            synchronized (m_bufferLock) {
                if (newbuffer != null && m_buffer != null) {
                    Graphics g = newbuffer.getGraphics();
                    g.drawImage(m_buffer, 0, 0, null);   
                    g.dispose();
                }
                Image oldBuffer = m_buffer;
                // If creation failed, m_buffer becomes null and getBuffer retries lazily with the
                // current size.
                m_buffer = newbuffer;
                if (oldBuffer != null) {
                    oldBuffer.flush();
                }
            }
        }

        super.setBounds(x, y, width, height);
        BDRootScene.getInstance().syncSceneLayout();
    }

    /**
     * Sets the group of key events with which the HScene will work.
     * 
     * 
     * @param keyCodes
     *            The new group of key events with which the
     *            HScene will work.
     */
    public void setKeyEvents(HEventGroup keyCodes) {
        this.m_eventGroup = keyCodes;
    }

    /**
     * Sets the render mode for the HScene. This mode
     * defines the way that a background image is displayed.
     * But invoke repaint() method to see the changes.
     * 
     * @param mode
     *            the render mode.
     * @return <code>true</code> if the mode is changed, otherwise
     *         return <code>FALSE</code>.
     * @see #IMAGE_CENTER
     * @see #IMAGE_NONE
     * @see #IMAGE_STRETCH
     * @see #IMAGE_TILE
     */
    public boolean setRenderMode(int mode) {
        // An unknown mode leaves the current mode unchanged.
        if (mode != IMAGE_CENTER && mode != IMAGE_NONE && mode != IMAGE_STRETCH && mode != IMAGE_TILE) {
            return false;
        }

        m_renderMode = mode;
        return true;
    }

    /**
     * Shows or hides this HScene.
     * 
     * 
     * @param visible
     *            true to make it visible, false to make it invisible.
     * @see java.awt.Component#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        if (visible == this.m_isVisible)
            return;

        // m_isVisible is set before super.setVisible because AWT's setVisible(true) calls the
        // overridden show(), which calls setVisible(true) again. The early return above ends that
        // re-entry, and show() still brings the scene to the front.
        m_isVisible = visible;
        super.setVisible(visible);
        BDRootScene.getInstance().syncSceneLayout();
    }

    public void show() {
        setVisible(true);
        super.show(); // AWT's visible flag (Component.setVisible(true) ends here)
        BDRootScene.getInstance().bringToFront(this);     
        BDRootScene.getInstance().syncSceneLayout();
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(this.getClass().getName());
        s.append("[");
        s.append("m_buffer=");
        s.append(m_buffer);
        s.append(", bounds=");
        s.append(getBounds());
        s.append(", visible=");
        s.append(isVisible());
        s.append(", displayable=");
        s.append(isDisplayable());
        s.append("]");

        return s.toString();
    }

    /**
     * Handles the drawing of the background image if needed.
     */
    private void drawBackgroundImage(Graphics g) {
        if (m_backgroundImage == null) {
            return;
        }

        waitBackgroundImageReady();
        int imgw = m_backgroundImage.getWidth(null);
        int imgh = m_backgroundImage.getHeight(null);

        if (imgw == -1 || imgh == -1) {
            return;
        }

        switch (getRenderMode()) {
        // stretch the image to the size of HScene (fit the HScene area)
        case IMAGE_STRETCH:
            g.drawImage(m_backgroundImage, 0, 0, getWidth(), getHeight(), 0, 0, imgw, imgh, null);
            break;

        // If image is larger than HScene, the image is put into the HScene clipped to its HSCene.
        // If image is smaller than HScene, the image is centered in HScene.
        case IMAGE_CENTER:
            // Integer division truncates toward zero. For example, a 101-wide scene and 50-wide
            // image give x = 25, and a 100-wide scene and 301-wide image give x = -100.
            int x = (getWidth() - imgw) / 2;
            int y = (getHeight() - imgh) / 2;
            g.drawImage(m_backgroundImage, x, y, null);
            break;

        // repeat the image from (0,0) across the whole HScene
        case IMAGE_TILE:
            // x and y are the locals declared in the IMAGE_CENTER case, since the switch body is
            // one scope. Each step advances by the image size, so the loops end only for positive
            // sizes.
            for (x = 0; x < getWidth(); x += imgw) {
                for (y = 0; y < getHeight(); y += imgh) {
                    g.drawImage(m_backgroundImage, x, y, null);
                }
            }
            break;
        }
    }

    private boolean isBackgroundImageOpaque() {
        // The whole image is rendered and every pixel's alpha checked on each call, so cost grows
        // with image area. A single non-0xFF alpha makes it non-opaque.
        DVBBufferedImage buffer = new DVBBufferedImage(m_backgroundImage.getWidth(null),
                m_backgroundImage.getHeight(null));
        Graphics g = buffer.getGraphics();
        g.drawImage(m_backgroundImage, 0, 0, null);
        g.dispose();
        int rgb[] = new int[buffer.getHeight() * buffer.getWidth()];
        buffer.getRGB(0, 0, buffer.getWidth(), buffer.getHeight(), rgb, 0, buffer.getWidth());
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i];
            if ((c & 0xFF000000) != 0xFF000000)
                return false;
        }
        return true;
    }

    private void waitBackgroundImageReady() {
        if (m_backgroundImage == null) {
            return;
        }

        ImageProducer producer = m_backgroundImage.getSource();
        if (producer == null) {
            return;
        }

        // The consumer ignores every callback. Any waiting depends on the producer, and callers
        // still check for -1 sizes afterwards.
        producer.startProduction(new ImageConsumer() {
            public void imageComplete(int status) {
            }

            public void setColorModel(ColorModel model) {
            }

            public void setDimensions(int width, int height) {
            }

            public void setHints(int hintflags) {
            }

            public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
            }

            public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
            }

            public void setProperties(Hashtable props) {
            }
        });
    }

    /**
     * Processes the window event. Activation shows this HScene and
     * deactivation hides it; the window listener is notified of either.
     */
    protected void processWindowEvent(WindowEvent we) {
        switch (we.getID()) {
        case WindowEvent.WINDOW_ACTIVATED:
            setVisible(true);

            if (m_windowListener != null) {
                m_windowListener.windowActivated(we);
            }
            break;

        case WindowEvent.WINDOW_DEACTIVATED:
            // Deactivation hides the scene through setVisible, which resyncs the root layout
            // before listeners run.
            setVisible(false);

            if (m_windowListener != null) {
                m_windowListener.windowDeactivated(we);
            }
            break;
        }
    }

    void disposeImp() {
        Component[] children = getComponents();
        for (int i = 0; i < children.length; i++) {
            // Each child is removed one at a time so remove(Component) reports every
            // FrameAccurateAnimation as no longer displayed. removeAll alone would skip that.
            remove(children[i]); // a FrameAccurateAnimation is reported as no longer displayed
        }
        removeAll();

        if (null != m_backgroundImage) {
            m_backgroundImage.flush();
        }
        m_backgroundImage = null;

        // After disposal, ordering, key-event and shortcut methods throw NullPointerException.
        // m_bufferLock stays set, so buffer methods still work.
        m_componentOrderingHelper = null;

        m_eventGroup = null;

        m_repaintWholeHScene = null;

        if (null != m_shortcuts)
            m_shortcuts.clear();
        m_shortcuts = null;

        m_windowListener = null;

        m_xletContext = null;
        
        synchronized(m_bufferLock) {
            if (m_buffer!=null) {
                m_buffer.flush();
                m_buffer = null;
            }
        }
        BDRootScene.getInstance().syncSceneLayout();
    }

    MainXletContext getHSceneXletContext() {
        return m_xletContext;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so callers catching Exception do not see it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

package java.awt;

import com.cl.bdj.helper.DxHelper;

import java.awt.image.BufferedImage;

/**
 * The platform's way into its AWT: dynamic images (ARGB images the Dx renderer composes by id)
 * and the graphics of a synchronous frame-accurate animation's frames.
 */
public final class BDJBackdoor {

    /** An ARGB image registered with the renderer; flush() frees it there. */
    static final class DynamicImage extends BufferedImage {
        private int m_id;

        DynamicImage(int width, int height) {
            super(width, height, BufferedImage.TYPE_INT_ARGB);
            m_id = DxHelper.registerDynamicImage(this);
        }

        /** Graphics whose clearRect clears to transparent. */
        public Graphics2D createGraphics() {
            Graphics2D g = super.createGraphics();
            g.setBackground(new Color(0, 0, 0, 0));
            return g;
        }

        public void flush() {
            int id;
            synchronized (this) {
                id = m_id;
                m_id = -1;
            }
            if (id != -1) {
                DxHelper.disposeDynamicImage(id);
            }
            super.flush();
        }
    }

    private BDJBackdoor() {
    }

    /** A transparent ARGB image known to the renderer, or null for an empty size. */
    public static Image createDynamicImage(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new DynamicImage(width, height);
    }

    /** The renderer's id of a dynamic image; -1 for any other image or null. */
    public static int getImageID(Image image) {
        if (image instanceof DynamicImage) {
            synchronized (image) {
                return ((DynamicImage) image).m_id;
            }
        }
        return -1;
    }

    /**
     * Graphics for one frame of an animation drawn into target: it draws into a new frame image,
     * and the command that shows that frame in target ([11, 4, frame, target]) goes to the
     * handler, to be sent when the animation engine presents the frame.
     */
    public static Graphics createSFAAGraphics(Image target, DxHelper.PushCommandHandler handler) {
        DynamicImage frame = new DynamicImage(target.getWidth(null), target.getHeight(null));
        handler.pushCommand(new int[] { DxHelper.CMD_PRESENT, 4, getImageID(frame), getImageID(target) });
        return frame.createGraphics();
    }
}

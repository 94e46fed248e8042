/*
 * Host stand-in for the natives of com.cl.bdj.helper.DxHelper: the Dx renderer. It keeps the
 * dynamic images (scene buffers, animation images) by id, runs the command stream (see the
 * command list at the top of DxHelper) and composes the scene images named by the last layout
 * command, back to front at their bounds, into the graphics plane; the host's snapshot command
 * writes that plane to a PNG file.
 */
package host;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class DxHelperNatives {

    private static final Map<Integer, BufferedImage> s_images = new HashMap<Integer, BufferedImage>();
    private static int s_nextID = 1;
    /** The last layout command: [8, len, (imageID, x, y, w, h)*]. */
    private static int[] s_layout = { 8, 2 };
    /** Scenes being painted (between commands 9 and 10). */
    private static int s_painting;

    private DxHelperNatives() {
    }

    public static synchronized int pRegisterImage(long ctx, BufferedImage image) {
        int id = s_nextID++;
        s_images.put(id, image);
        return id;
    }

    public static synchronized void pAddCommand(long ctx, int[] cmd) {
        int i = 0;
        while (i < cmd.length) {
            int op = cmd[i];
            if (op == 9 || op == 10) {
                s_painting = Math.max(0, s_painting + (op == 9 ? 1 : -1));
                DxHelperNatives.class.notifyAll();
                i++;
                continue;
            }
            int len = i + 1 < cmd.length ? cmd[i + 1] : 0;
            if (len < 2 || i + len > cmd.length) {
                System.err.println("renderer: malformed command at " + i + ": " + Arrays.toString(cmd));
                return;
            }
            switch (op) {
            case 8:
                s_layout = Arrays.copyOfRange(cmd, i, i + len);
                break;
            case 11:
                present(cmd[i + 2], cmd[i + 3]);
                break;
            case 12:
                s_images.remove(cmd[i + 2]);
                break;
            default:
                System.err.println("renderer: unknown command " + op);
                break;
            }
            i += len;
        }
    }

    /** An animation frame: the frame image replaces the animation image's pixels, then is freed. */
    private static void present(int frameID, int targetID) {
        BufferedImage frame = s_images.remove(frameID);
        BufferedImage target = s_images.get(targetID);
        if (frame != null && target != null) {
            Graphics2D g = target.createGraphics();
            g.setComposite(AlphaComposite.Src);
            g.drawImage(frame, 0, 0, null);
            g.dispose();
        }
    }

    /** The graphics plane: the scene images of the last layout, back to front. */
    static synchronized BufferedImage compose() {
        Dimension size = BDJPlaneControlHelperNatives.graphicsPlaneSize();
        BufferedImage plane = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = plane.createGraphics();
        for (int i = 2; i + 5 <= s_layout.length; i += 5) {
            BufferedImage image = s_images.get(s_layout[i]);
            if (image != null) {
                g.setClip(s_layout[i + 1], s_layout[i + 2], s_layout[i + 3], s_layout[i + 4]);
                g.drawImage(image, s_layout[i + 1], s_layout[i + 2], null);
            }
        }
        g.dispose();
        return plane;
    }

    /** Host command: writes the graphics plane to a PNG file, once no scene is being painted. */
    public static void snapshot(File png) throws IOException, InterruptedException {
        BufferedImage plane;
        synchronized (DxHelperNatives.class) {
            long end = System.currentTimeMillis() + 2000;
            for (long left; s_painting > 0 && (left = end - System.currentTimeMillis()) > 0;) {
                DxHelperNatives.class.wait(left);
            }
            plane = compose();
        }
        if (!ImageIO.write(plane, "png", png)) {
            throw new IOException("no PNG writer");
        }
    }
}

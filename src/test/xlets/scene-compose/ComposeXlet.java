package scenetest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/**
 * Shows its default scene; args: name, x, y, w, h, background ARGB (hex), fill|nofill [, delay ms]. Boxes red,
 * green, blue overlap in an order set by the HComponentOrdering calls; keys then change the scene:
 * 1 repaints red as yellow, 2 moves the scene by (+40,+20), 3 hides it, 4 disposes of it. Prints the style of the
 * scene's default font.
 */
public class ComposeXlet implements Xlet {
    private String[] m_args;
    private HScene m_scene;

    static class Box extends Component {
        Color color;

        Box(Color c, int x, int y) {
            color = c;
            setBounds(x, y, 200, 120);
        }

        public void paint(Graphics g) {
            g.setColor(color);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    public void initXlet(XletContext context) {
        m_args = (String[]) context.getXletProperty(XletContext.ARGS);
    }

    public void startXlet() {
        final String name = m_args[0];
        m_scene = HSceneFactory.getInstance().getDefaultHScene();
        m_scene.setBounds(i(1), i(2), i(3), i(4));
        m_scene.setBackground(new Color((int) Long.parseLong(m_args[5], 16), true));
        m_scene.setBackgroundMode(m_args[6].equals("fill") ? HScene.BACKGROUND_FILL : HScene.NO_BACKGROUND_FILL);
        final Box red = new Box(Color.RED, 20, 20), green = new Box(Color.GREEN, 120, 60), blue = new Box(Color.BLUE, 220, 100);
        m_scene.add(red);
        m_scene.add(green);                 // red, green
        m_scene.addBefore(blue, red);       // blue, red, green
        m_scene.popToFront(green);          // green, blue, red
        m_scene.push(green);                // blue, green, red
        m_scene.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                case KeyEvent.VK_1:
                    red.color = Color.YELLOW;
                    red.repaint();
                    break;
                case KeyEvent.VK_2:
                    m_scene.setLocation(m_scene.getX() + 40, m_scene.getY() + 20);
                    break;
                case KeyEvent.VK_3:
                    m_scene.setVisible(false);
                    break;
                case KeyEvent.VK_4:
                    HSceneFactory.getInstance().dispose(m_scene);
                    break;
                }
                System.out.println("scene " + name + ": key " + KeyEvent.getKeyText(e.getKeyCode()));
            }
        });
        if (m_args.length > 7) {
            try {
                Thread.sleep(i(7)); // shown after the other scenes of the title
            } catch (InterruptedException e) {
            }
        }
        m_scene.setVisible(true);
        System.out.println("scene " + name + ": shown " + m_scene.getBounds() + " visible=" + m_scene.isVisible()
                + " font style " + m_scene.getFont().getStyle());
    }

    private int i(int n) {
        return Integer.parseInt(m_args[n]);
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}

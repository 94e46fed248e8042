package example;

import java.awt.Color;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.havi.ui.HListElement;
import org.havi.ui.HListGroup;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/** The example disc's Xlet: prints its properties and shows a list in its scene. */
public class HelloXlet implements Xlet {

    private HScene m_scene;

    public void initXlet(XletContext context) {
        String[] args = (String[]) context.getXletProperty(XletContext.ARGS);
        System.out.println("HelloXlet: initXlet org=" + context.getXletProperty("dvb.org.id") + " app="
                + context.getXletProperty("dvb.app.id") + " args=" + (args == null ? 0 : args.length));
    }

    public void startXlet() {
        m_scene = HSceneFactory.getInstance().getDefaultHScene();
        m_scene.setBackground(new Color(0, 0, 128));
        m_scene.setBackgroundMode(HScene.BACKGROUND_FILL);
        HListGroup list = new HListGroup(new HListElement[] { new HListElement("Play"),
                new HListElement("Settings"), new HListElement("Exit") }, 760, 400, 400, 280);
        list.setForeground(Color.white);
        m_scene.add(list);
        m_scene.setVisible(true);
        list.requestFocus();
        System.out.println("HelloXlet: startXlet");
    }

    public void pauseXlet() {
        System.out.println("HelloXlet: pauseXlet");
    }

    public void destroyXlet(boolean unconditional) {
        if (m_scene != null) {
            HSceneFactory.getInstance().dispose(m_scene);
        }
        System.out.println("HelloXlet: destroyXlet");
    }
}

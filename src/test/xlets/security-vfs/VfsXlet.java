package vfs;

import java.util.Arrays;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.vfs.PreparingFailedException;
import org.bluray.vfs.VFSManager;

/**
 * Asks for VFS updates with the binding unit manifests <set>.xml / <set>.sf of its organisation's
 * BUDA folder (args: the sets), then disables and enables the clip 00005; prints "VFS ..." lines.
 */
public class VfsXlet implements Xlet {

    private String[] m_sets;

    public void initXlet(XletContext context) {
        m_sets = (String[]) context.getXletProperty(XletContext.ARGS);
    }

    public void startXlet() {
        String root = System.getProperty("bluray.bindingunit.root") + "7fff0001/";
        try {
            VFSManager vfs = VFSManager.getInstance();
            for (int i = 0; i < m_sets.length; i++) {
                String result;
                try {
                    vfs.requestUpdating(root + m_sets[i] + ".xml", root + m_sets[i] + ".sf", false);
                    result = "ok";
                } catch (PreparingFailedException e) {
                    result = "PreparingFailedException " + e.getMessage().trim();
                }
                System.out.println("VFS " + m_sets[i] + " " + result + " state " + vfs.getState());
            }
            String clip = root + "00005.m2ts";
            System.out.println("VFS disable " + vfs.disableClip(clip) + " enabled " + vfs.isEnabledClip("5") + " "
                    + vfs.isEnabledClip("1") + " disabled " + Arrays.asList(vfs.getDisabledClipIDs()));
            System.out.println("VFS enable " + vfs.enableClip(clip) + " enabled " + vfs.isEnabledClip("5")
                    + " disabled " + Arrays.asList(vfs.getDisabledClipIDs()));
        } catch (Exception e) {
            System.out.println("VFS " + e);
        }
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}

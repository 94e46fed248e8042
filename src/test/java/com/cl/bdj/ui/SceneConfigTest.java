package com.cl.bdj.ui;

import static org.junit.Assert.assertEquals;

import host.Host;
import host.RegisterAccessHelperNatives;
import host.TestDisc;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J10: the screen's configurations through an Xlet of src/test/xlets/scene-config in three
 * titles: 1 (initial HAVi configuration 3, 720x480) sets 1920x1080 graphics, then plays the
 * 1280x720 playlist 2; 2 (configuration 1) tries the rules; 3 (configuration 2) sets 3D.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneConfigTest {

    @BeforeClass
    public static void start() throws Exception {
        String app = "app org=0x7fff0003 jar=00001 class=scenetest.ConfigXlet control=autostart binding=title ";
        TestDisc disc = new TestDisc("config").line("disc id=000000000000000000000000000000d4 org=0x7fff0003")
                .line("title number=1 havi=3").line(app + "id=1 args=job")
                .line("title number=2 havi=1").line(app + "id=2 args=rules")
                .line("title number=3 havi=2").line(app + "id=3 args=3d")
                .line("playlist id=1 resolution=1920x1080 aspect=16:9").line("item duration=60000")
                .line("playlist id=2 resolution=1280x720 aspect=16:9").line("item duration=60000")
                .line("playlist id=3 resolution=1280x720 aspect=16:9 3d=1").line("item duration=60000")
                .jar("00001", "scene-config");
        Host.start(disc.write(), 1);
    }

    /** The title's configuration, one the Xlet sets, one a playlist brings; the root scene and plane follow. */
    @Test
    public void j10ConfigurationsChange() throws Exception {
        TestDisc.await("config initial g=720x480 v=720x480 b=720x480 root=720x480$", 10000);
        TestDisc.await("config set true g=1920x1080 v=1920x1080 b=1920x1080 root=1920x1080$", 5000);
        TestDisc.await("config playlist g=1280x720 v=1280x720 b=1280x720 root=1280x720$", 5000);
        // the devices' listeners are told, the device giving its new configuration
        TestDisc.await("event job g 1920x1080$", 5000);
        TestDisc.await("event job v 1280x720$", 5000);
        BufferedImage plane = Plane.snapshot();
        assertEquals(1280, plane.getWidth());
        assertEquals(720, plane.getHeight());
    }

    /**
     * Setting needs the device reserved; a template nothing meets gives null; 960x540 graphics go
     * with 1920x1080 video and background; 3D needs a 3D display; while a playlist is presented,
     * graphics of another resolution are refused.
     */
    @Test
    public void rulesOfASetting() throws Exception {
        Host.command("title 2");
        TestDisc.await("config initial g=1920x1080 v=1920x1080 b=1920x1080 root=1920x1080$", 10000);
        TestDisc.await("rule unreserved HPermissionDeniedException g=1920x1080 ", 5000);
        TestDisc.await("rule nonesuch null", 5000);
        TestDisc.await("rule qhd true g=960x540 v=1920x1080 b=1920x1080 root=960x540$", 5000);
        TestDisc.await("rule 3d HConfigurationException g=960x540 ", 5000);
        TestDisc.await("config playlist g=1920x1080 v=1920x1080 b=1920x1080 root=1920x1080$", 5000);
        TestDisc.await("rule playing HConfigurationException g=1920x1080 ", 5000);
        // only the graphics device changed: only its listener is told
        TestDisc.await("event rules g 960x540$", 5000);
        TestDisc.await("event rules g 1920x1080$", 5000);
        Thread.sleep(500);
        TestDisc.assertNoLine("event rules [vb]");
    }

    /** On a 3D display the 3D configurations are set together; a 3D playlist keeps them at its size. */
    @Test
    public void threeDimensional() throws Exception {
        RegisterAccessHelperNatives.setPSR(23, 1); // the display can show 3D
        Host.command("title 3");
        TestDisc.await("config initial g=1280x720 v=1280x720 b=1280x720 root=1280x720$", 10000);
        TestDisc.await("rule 3d true g=1920x1080/ONE_PLANE v=1920x1080/TWO_PLANES b=1920x1080/ONE_PLANE ", 5000);
        TestDisc.await("config playlist g=1280x720/ONE_PLANE v=1280x720/TWO_PLANES b=1280x720/ONE_PLANE root=1280x720$", 5000);
    }
}

package com.cl.bdj.titleinfo;

import static org.junit.Assert.assertEquals;

import host.Disc;
import host.Host;
import host.TestDisc;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J11: a signed Xlet of title 1 (allowed to select titles by its permission request file) walks
 * the disc's titles as JavaTV services and selects title 2, whose Xlet the app manager starts.
 */
public class SIServicesTest {

    static final String TITLES = "disc     id=00000000000000000000000000000002 org=0x7fff0001\n"
            + "title    number=1 type=bdj playlists=1\n"
            + "app      org=0x7fff0001 id=0x4001 jar=00001 class=si.SIXlet binding=disc args=select=2\n"
            + "title    number=2 type=bdj playlists=2 autoplay=2\n"
            + "app      org=0x7fff0001 id=0x4001 jar=00001 class=si.SIXlet binding=disc args=select=2\n"
            + "app      org=0x7fff0001 id=0x4002 jar=00001 class=si.SIXlet args=shown\n"
            + "title    number=3 type=hdmv\n"
            + "playlist id=1\nitem     duration=60000\n"
            + "playlist id=2\nitem     duration=30000\n"
            + "stream   kind=audio lang=eng\nstream   kind=audio lang=fra\nstream   kind=pg lang=deu\n"
            + "item     duration=30000\n";

    @Test
    public void xletWalksTheTitlesAndSelectsOne() throws Exception {
        TestDisc disc = new TestDisc("si").line(TITLES).jar("00001", "si-titles");
        disc.signWithDiscRoot("00001");
        Host.start(disc.write(), 1);

        TestDisc.await("SI: services Title 1,Title 2,Title 3$", 20000);
        TestDisc.await("SI: service bd://2 Title 2$", 5000);
        TestDisc.await("SI: details OK Details Title 2 DATA_APPLICATION$", 5000);
        TestDisc.await("SI: components OK V1:1 VIDEO , A1:1 AUDIO eng, A1:2 AUDIO fra, P:1 SUBTITLES deu$", 5000);
        TestDisc.await("SI: bd://9 FAIL DATA_UNAVAILABLE$", 5000);
        TestDisc.await("SI: getService bd://9 InvalidLocatorException$", 5000); // was "Title 9"
        // selecting a title that does not exist fails (3: CONTENT_NOT_FOUND), title 1 stays
        TestDisc.await("SI: event javax.tv.service.selection.SelectionFailedEvent 3 bd://1$", 5000);
        // the Xlet of title 2 is started, and the disc-bound one that selected it is told
        TestDisc.await("SI: presenting bd://2$", 10000);
        TestDisc.await("SI: event javax.tv.service.selection.NormalContentEvent bd://2$", 5000);
        assertEquals(2, Disc.currentTitle);

        // the player's titles change twice (title 3 goes, then comes back): the services follow each time
        File text = new File(Disc.folder(), "disc.txt");
        Files.write(text.toPath(), TITLES.replace("title    number=3 type=hdmv\n", "").getBytes());
        Disc.load(Disc.folder());
        SIManagerImp.updateServiceInfo();
        assertEquals(2, SIManagerImp.getInstance().filterServices(null).size());
        Files.write(text.toPath(), TITLES.getBytes());
        Disc.load(Disc.folder());
        SIManagerImp.updateServiceInfo();
        assertEquals(3, SIManagerImp.getInstance().filterServices(null).size()); // was 2
    }

}

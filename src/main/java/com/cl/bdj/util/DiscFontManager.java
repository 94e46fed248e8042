package com.cl.bdj.util;

import com.cl.bdj.helper.BDJVFSHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The disc's font index, BDMV/AUXDATA/dvb.fontindex (font elements with filename and style). */
public final class DiscFontManager {
    private static String s_root;
    private static List<FontIndexEntry> s_entries;

    private DiscFontManager() {
    }

    /** The fonts of the disc in the virtual file system, or null if it has no (valid) index. */
    public static synchronized List<FontIndexEntry> getFontIndexData() {
        String root = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS);
        if (root == null) {
            return null;
        }
        if (!root.equals(s_root)) {
            s_root = root;
            s_entries = read(new File(new File(root, "BDMV"), "AUXDATA/dvb.fontindex"));
        }
        return s_entries;
    }

    private static List<FontIndexEntry> read(File index) {
        if (!index.isFile()) {
            return null;
        }
        try {
            // the DTD named by the index is not read, nor external entities
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            NodeList fonts = factory.newDocumentBuilder().parse(index).getElementsByTagName("font");
            List<FontIndexEntry> list = new ArrayList<FontIndexEntry>();
            for (int i = 0; i < fonts.getLength(); i++) {
                Element font = (Element) fonts.item(i);
                String filename = text(font, "filename");
                if (filename != null) {
                    list.add(new FontIndexEntry(filename, text(font, "style")));
                }
            }
            return list;
        } catch (Exception e) {
            BDJTrace.error("DiscFontManager: bad font index " + index + ": " + e);
            return null;
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}

package com.cl.bdj.xml;

import java.io.InputStream;

/** Parses a permission request file; an unreadable one gives the default (nothing granted). */
public class XMLSaxParse {

    public XMLInformation m_oXMLInformation;

    public XMLSaxParse(InputStream in) {
        BDJXMLHandler handler = new BDJXMLHandler();
        handler.parse(in, true);
        m_oXMLInformation = handler.m_information;
    }
}

package org.havi.ui;

import java.awt.Image;

/** An item of an HListGroup: a label and an optional icon. */
public class HListElement {
    private String m_label;
    private Image m_icon;

    public HListElement(String label) {
        this(null, label);
    }

    public HListElement(Image icon, String label) {
        m_icon = icon;
        m_label = label;
    }

    public String getLabel() {
        return m_label;
    }

    public Image getIcon() {
        return m_icon;
    }
}

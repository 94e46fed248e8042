package org.havi.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

/** Draws an HVisible and tells its sizes. */
public interface HLook extends Cloneable {
    public void showLook(Graphics g, HVisible visible, int state);

    public void widgetChanged(HVisible visible, HChangeData[] changes);

    public Dimension getMinimumSize(HVisible visible);

    public Dimension getPreferredSize(HVisible visible);

    public Dimension getMaximumSize(HVisible visible);

    public Insets getInsets(HVisible visible);
}

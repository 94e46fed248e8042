package com.cl.bdj.ui.helper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import org.havi.ui.HChangeData;
import org.havi.ui.HExtendedLook;
import org.havi.ui.HScene;
import org.havi.ui.HSinglelineEntry;
import org.havi.ui.HState;
import org.havi.ui.HVisible;

/**
 * Common part of the platform's looks: background, focus border, insets, sizes and repaint on
 * change; the content is drawn by renderVisible of the subclass.
 */
public class HDefaultLookHelper implements HExtendedLook {
    private static final int BORDER = 2;

    public void showLook(Graphics g, HVisible visible, int state) {
        Font font = visible.getFont();
        if (font != null) {
            g.setFont(font);
        }
        fillBackground(g, visible, state);
        renderBorders(g, visible, state);
        renderVisible(g, visible, state);
    }

    /**
     * Fills the widget with its background colour (BACKGROUND_FILL), or else clears it to what
     * its scene shows under it, since a scene only clears under its children when it is
     * repainted whole. Written with the Src rule so that repaints do not pile up alpha.
     */
    public void fillBackground(Graphics g, HVisible visible, int state) {
        Color color = null;
        if (visible.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
            color = visible.getBackground();
        } else {
            Container parent = visible.getParent();
            if (parent instanceof HScene && ((HScene) parent).getBackgroundMode() == HScene.NO_BACKGROUND_FILL
                    && ((HScene) parent).getBackgroundImage() == null) {
                color = parent.getBackground();
            }
        }
        if (color == null) {
            return;
        }
        g.setColor(color);
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            Composite old = g2.getComposite();
            g2.setComposite(AlphaComposite.Src);
            g2.fillRect(0, 0, visible.getWidth(), visible.getHeight());
            g2.setComposite(old);
        } else {
            g.fillRect(0, 0, visible.getWidth(), visible.getHeight());
        }
    }

    /** A focused widget gets a border in its foreground colour. */
    public void renderBorders(Graphics g, HVisible visible, int state) {
        Color fg = visible.getForeground();
        if ((state & HState.FOCUSED_STATE_BIT) == 0 || fg == null) {
            return;
        }
        g.setColor(fg);
        for (int i = 0; i < BORDER; i++) {
            g.drawRect(i, i, visible.getWidth() - 1 - 2 * i, visible.getHeight() - 1 - 2 * i);
        }
    }

    /** The content; drawn by the subclass. */
    public void renderVisible(Graphics g, HVisible visible, int state) {
    }

    public void widgetChanged(HVisible visible, HChangeData[] changes) {
        visible.repaint();
    }

    public Insets getInsets(HVisible visible) {
        return new Insets(BORDER, BORDER, BORDER, BORDER);
    }

    public Dimension getMinimumSize(HVisible visible) {
        Insets in = getInsets(visible);
        return new Dimension(in.left + in.right, in.top + in.bottom);
    }

    public Dimension getPreferredSize(HVisible visible) {
        Insets in = getInsets(visible);
        Dimension d = getContentSize(visible);
        return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
    }

    public Dimension getMaximumSize(HVisible visible) {
        return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    }

    /** Size of the content inside the insets: the text (an entry: room for its max chars). */
    protected Dimension getContentSize(HVisible visible) {
        Font font = visible.getFont();
        if (font == null) {
            return new Dimension(0, 0);
        }
        FontMetrics fm = visible.getFontMetrics(font);
        String text = visible.getTextContent(HState.NORMAL_STATE);
        int width = text == null ? 0 : fm.stringWidth(text);
        if (visible instanceof HSinglelineEntry) {
            width = Math.max(width, fm.charWidth('W') * ((HSinglelineEntry) visible).getMaxChars());
        }
        // + 4: the text offset and the caret of the entry look
        return new Dimension(width + 4, fm.getHeight());
    }
}

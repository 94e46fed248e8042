package org.havi.ui;

import com.cl.bdj.ui.helper.HDefaultLookHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The look of HListGroup: the items (icon and label) from the scroll position along the
 * orientation, selected items shaded, the current item framed while in selection mode, and
 * scroll arrows at both ends when not all items fit.
 */
public class HListGroupLook extends HDefaultLookHelper implements HAdjustableLook {
    private static final int PAD = 4;      // around an item's content
    private static final int GAP = 4;      // between icon and label
    private static final int ARROW = 14;   // depth of a scroll arrow strip
    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 26);

    // Sizes of an item's parts.
    private static final class Metrics {
        FontMetrics fm;
        int iconWidth;
        int iconHeight;
        int labelWidth;
        int labelHeight;

        int width() {
            return iconWidth + (iconWidth > 0 ? GAP : 0) + labelWidth + 2 * PAD;
        }

        int height() {
            return Math.max(iconHeight, labelHeight) + 2 * PAD;
        }
    }

    // Where the items go: `count` slots of `extent` along the axis from `start`.
    private static final class Layout {
        Rectangle inner;
        boolean vertical;
        boolean reversed;
        boolean arrows;
        int start;
        int length;
        int extent;
        int count;
    }

    public void renderVisible(Graphics g, HVisible visible, int state) {
        if (!(visible instanceof HListGroup)) {
            return;
        }
        HListGroup list = (HListGroup) visible;
        // one view of the list: another thread may change it while this paints
        HListElement[] items = list.getListContent();
        int[] selection = list.getSelectionIndices();
        selection = selection != null ? selection.clone() : new int[0];
        if (items == null || items.length == 0) {
            return;
        }
        Metrics m = metrics(list);
        Layout l = layout(list, m);
        int scroll = list.getScrollPosition();
        int current = list.getCurrentIndex();
        Color fg = list.getForeground();
        if (fg == null) {
            fg = Color.white;
        }
        g.setFont(m.fm.getFont());
        for (int i = 0; i < l.count && scroll + i < items.length; i++) {
            int index = scroll + i;
            HListElement item = items[index];
            Rectangle r = slot(l, i);
            if (contains(selection, index)) {
                g.setColor(new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), 96));
                g.fillRect(r.x, r.y, r.width, r.height);
            }
            int x = r.x + PAD;
            Image icon = item.getIcon();
            if (icon != null && m.iconWidth > 0) {
                g.drawImage(icon, x, r.y + (r.height - m.iconHeight) / 2, m.iconWidth, m.iconHeight, list);
            }
            if (m.iconWidth > 0) {
                x += m.iconWidth + GAP;
            }
            g.setColor(fg);
            if (item.getLabel() != null) {
                g.drawString(item.getLabel(), x, r.y + (r.height - m.fm.getHeight()) / 2 + m.fm.getAscent());
            }
            if (index == current && list.getSelectionMode()) {
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            }
        }
        if (l.arrows) {
            g.setColor(fg);
            if (scroll > 0) {
                drawArrow(g, l, true);
            }
            if (scroll + l.count < items.length) {
                drawArrow(g, l, false);
            }
        }
    }

    /** Keeps the current item in view when it changes, then repaints. */
    public void widgetChanged(HVisible visible, HChangeData[] changes) {
        if (visible instanceof HListGroup) {
            for (int i = 0; i < changes.length; i++) {
                if (changes[i].hint == HVisible.ITEM_VALUE_CHANGE) {
                    showCurrent((HListGroup) visible);
                }
            }
        }
        super.widgetChanged(visible, changes);
    }

    /** The scroll button hit (ADJUST_BUTTON_LESS/MORE), else ADJUST_NONE. */
    public int hitTest(HOrientable component, Point pt) {
        if (component instanceof HListGroup) {
            HListGroup list = (HListGroup) component;
            Layout l = layout(list, metrics(list));
            if (l.arrows) {
                if (arrow(l, true).contains(pt)) {
                    return ADJUST_BUTTON_LESS;
                }
                if (arrow(l, false).contains(pt)) {
                    return ADJUST_BUTTON_MORE;
                }
            }
        }
        return ADJUST_NONE;
    }

    /** The index of the item at the point, or null. */
    public Integer getValue(HOrientable component, Point pt) {
        if (!(component instanceof HListGroup)) {
            return null;
        }
        HListGroup list = (HListGroup) component;
        Layout l = layout(list, metrics(list));
        int scroll = list.getScrollPosition();
        for (int i = 0; i < l.count && scroll >= 0 && scroll + i < list.getNumItems(); i++) {
            if (slot(l, i).contains(pt)) {
                return Integer.valueOf(scroll + i);
            }
        }
        return null;
    }

    /** How many items the list shows at once. */
    public int getNumVisible(HVisible visible) {
        if (!(visible instanceof HListGroup)) {
            return 0;
        }
        HListGroup list = (HListGroup) visible;
        return layout(list, metrics(list)).count;
    }

    protected Dimension getContentSize(HVisible visible) {
        if (!(visible instanceof HListGroup)) {
            return super.getContentSize(visible);
        }
        HListGroup list = (HListGroup) visible;
        Metrics m = metrics(list);
        int n = Math.max(1, list.getNumItems());
        int orient = list.getOrientation();
        if (orient == HOrientable.ORIENT_TOP_TO_BOTTOM || orient == HOrientable.ORIENT_BOTTOM_TO_TOP) {
            return new Dimension(m.width(), n * m.height());
        }
        return new Dimension(n * m.width(), m.height());
    }

    private void showCurrent(HListGroup list) {
        int current = list.getCurrentIndex();
        if (current < 0 || list.getWidth() <= 0 || list.getHeight() <= 0) {
            return;
        }
        int scroll = list.getScrollPosition();
        int n = getNumVisible(list);
        if (current < scroll) {
            list.setScrollPosition(current);
        } else if (current >= scroll + n) {
            list.setScrollPosition(current - n + 1);
        }
    }

    private static Metrics metrics(HListGroup list) {
        Metrics m = new Metrics();
        Font font = list.getFont();
        m.fm = list.getFontMetrics(font != null ? font : DEFAULT_FONT);
        HListElement[] items = list.getListContent();
        Dimension label = list.getLabelSize();
        m.labelWidth = label.width;
        m.labelHeight = label.height;
        if (m.labelWidth == HListGroup.DEFAULT_LABEL_WIDTH) {
            m.labelWidth = 0;
            for (int i = 0; items != null && i < items.length; i++) {
                if (items[i].getLabel() != null) {
                    m.labelWidth = Math.max(m.labelWidth, m.fm.stringWidth(items[i].getLabel()));
                }
            }
        }
        if (m.labelHeight == HListGroup.DEFAULT_LABEL_HEIGHT) {
            m.labelHeight = m.fm.getHeight();
        }
        Dimension icon = list.getIconSize();
        m.iconWidth = icon.width;
        m.iconHeight = icon.height;
        if (m.iconWidth == HListGroup.DEFAULT_ICON_WIDTH || m.iconHeight == HListGroup.DEFAULT_ICON_HEIGHT) {
            // the largest icon's size (the items are scanned: the list's icon count can be stale)
            int w = 0;
            int h = 0;
            for (int i = 0; items != null && i < items.length; i++) {
                Image image = items[i].getIcon();
                if (image != null) {
                    w = Math.max(w, image.getWidth(null));
                    h = Math.max(h, image.getHeight(null));
                }
            }
            if (m.iconWidth == HListGroup.DEFAULT_ICON_WIDTH) {
                m.iconWidth = w;
            }
            if (m.iconHeight == HListGroup.DEFAULT_ICON_HEIGHT) {
                m.iconHeight = h;
            }
        }
        return m;
    }

    private Layout layout(HListGroup list, Metrics m) {
        Insets in = getInsets(list);
        Layout l = new Layout();
        l.inner = new Rectangle(in.left, in.top, list.getWidth() - in.left - in.right,
                list.getHeight() - in.top - in.bottom);
        int orient = list.getOrientation();
        l.vertical = orient == HOrientable.ORIENT_TOP_TO_BOTTOM || orient == HOrientable.ORIENT_BOTTOM_TO_TOP;
        l.reversed = orient == HOrientable.ORIENT_RIGHT_TO_LEFT || orient == HOrientable.ORIENT_BOTTOM_TO_TOP;
        l.extent = Math.max(1, l.vertical ? m.height() : m.width());
        l.start = l.vertical ? l.inner.y : l.inner.x;
        l.length = l.vertical ? l.inner.height : l.inner.width;
        l.count = l.length / l.extent;
        if (list.getNumItems() > l.count) {
            l.arrows = true;
            l.start += ARROW;
            l.length -= 2 * ARROW;
            l.count = l.length / l.extent;
        }
        l.count = Math.max(1, l.count);
        return l;
    }

    private static boolean contains(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    // Slot i, counted from the end where the first item is.
    private static Rectangle slot(Layout l, int i) {
        int offset = l.reversed ? l.start + l.length - (i + 1) * l.extent : l.start + i * l.extent;
        return l.vertical ? new Rectangle(l.inner.x, offset, l.inner.width, l.extent)
                : new Rectangle(offset, l.inner.y, l.extent, l.inner.height);
    }

    // The arrow strip on the side of the earlier (less) or later items.
    private static Rectangle arrow(Layout l, boolean less) {
        int offset = (less != l.reversed) ? l.start - ARROW : l.start + l.length;
        return l.vertical ? new Rectangle(l.inner.x, offset, l.inner.width, ARROW)
                : new Rectangle(offset, l.inner.y, ARROW, l.inner.height);
    }

    private static void drawArrow(Graphics g, Layout l, boolean less) {
        Rectangle a = arrow(l, less);
        boolean towardStart = less != l.reversed;
        int cx = a.x + a.width / 2;
        int cy = a.y + a.height / 2;
        int s = ARROW / 2 - 2;
        if (l.vertical) {
            int tip = towardStart ? cy - s : cy + s;
            int base = towardStart ? cy + s : cy - s;
            g.fillPolygon(new int[] { cx - s, cx + s, cx }, new int[] { base, base, tip }, 3);
        } else {
            int tip = towardStart ? cx - s : cx + s;
            int base = towardStart ? cx + s : cx - s;
            g.fillPolygon(new int[] { base, base, tip }, new int[] { cy - s, cy + s, cy }, 3);
        }
    }
}

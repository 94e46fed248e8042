package org.havi.ui;

import java.awt.Point;

/** A look whose parts (scroll buttons, items) can be hit by a pointer. */
public interface HAdjustableLook extends HLook {
    public static final int ADJUST_NONE = -1;
    public static final int ADJUST_BUTTON_LESS = -2;
    public static final int ADJUST_BUTTON_MORE = -3;

    public int hitTest(HOrientable component, Point pt);

    public Integer getValue(HOrientable component, Point pt);
}

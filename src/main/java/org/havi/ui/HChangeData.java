package org.havi.ui;

/** One change of a widget passed to HLook.widgetChanged: the hint and the old value. */
public class HChangeData {
    public int hint;
    public Object data;

    public HChangeData(int hint, Object data) {
        this.hint = hint;
        this.data = data;
    }
}

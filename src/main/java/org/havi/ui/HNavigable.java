package org.havi.ui;

import org.havi.ui.event.HFocusListener;

/** A component in the focus navigation: which component each navigation key moves to. */
public interface HNavigable extends HNavigationInputPreferred {
    public void setMove(int keyCode, HNavigable target);

    public HNavigable getMove(int keyCode);

    public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right);

    public boolean isSelected();

    public void setGainFocusSound(HSound sound);

    public void setLoseFocusSound(HSound sound);

    public HSound getGainFocusSound();

    public HSound getLoseFocusSound();

    public void addHFocusListener(HFocusListener l);

    public void removeHFocusListener(HFocusListener l);
}

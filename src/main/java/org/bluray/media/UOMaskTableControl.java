package org.bluray.media;

import javax.media.Control;

/** The user operations masked by the current play item, index 0 for the first bit of the table. */
public interface UOMaskTableControl extends Control {

    public void addUOMaskTableEventListener(UOMaskTableListener listener);

    public void removeUOMaskTableEventListener(UOMaskTableListener listener);

    public boolean[] getMaskedUOTable();
}

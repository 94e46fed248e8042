package org.bluray.ti;

import javax.tv.service.SIElement;

/** A play item of a playlist. */
public interface PlayItem extends SIElement {

    /** The streams of the item's stream number table. */
    public TitleComponent[] getComponents();
}

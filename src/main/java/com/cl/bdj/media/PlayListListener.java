package com.cl.bdj.media;

/** Platform-internal observer of the playlist presentation (for DSM-CC-like stream events). */
public interface PlayListListener {

    public void updatePlayItemChange(int playItem);

    public void updatePlayListChange(int playList);

    public void updatePlayMarkChange(int mark);
}

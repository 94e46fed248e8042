package org.bluray.media;

import javax.media.GainControl;

public interface PrimaryGainControl extends GainControl {
}

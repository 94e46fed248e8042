package org.bluray.media;

import javax.media.GainControl;

public interface SecondaryGainControl extends GainControl {
}

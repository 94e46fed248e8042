package org.bluray.media;

import javax.media.GainControl;

public interface OverallGainControl extends GainControl {
}

package org.havi.ui.event;

import java.awt.event.FocusListener;

/** Receives the HFocusEvents of HAVi components. */
public interface HFocusListener extends FocusListener {
}

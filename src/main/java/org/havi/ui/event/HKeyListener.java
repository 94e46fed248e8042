package org.havi.ui.event;

import java.awt.event.KeyListener;

/** Receives the HKeyEvents of HAVi text widgets. */
public interface HKeyListener extends KeyListener {
}

package org.havi.ui;

/** A navigable component that can be actioned (target of HScene shortcut keys). */
public interface HActionable extends HActionInputPreferred, HNavigable {
}

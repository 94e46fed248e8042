package org.havi.ui;

import org.havi.ui.event.HItemEvent;

/**
 * Interface to signify that this component prefers to be controlled by the
 * select key.
 */
public interface HSelectionInputPreferred extends HOrientable {

  /**
   * Returns true if the component is in selection mode.
   * 
   * @return true if selection mode is on
   */
  public abstract boolean getSelectionMode();

  /**
   * Process an HItemEvent sent to this component.
   * 
   * @param event the event to process
   */
  public abstract void processHItemEvent(HItemEvent event);

  /**
   * Sets or clears the selection mode.
   * 
   * @param isSelected true if the selected mode entered
   */
  public abstract void setSelectionMode(boolean isSelected);
}

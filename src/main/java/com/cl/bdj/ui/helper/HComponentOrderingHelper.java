package com.cl.bdj.ui.helper;

import java.awt.Component;
import java.awt.Container;

/** HComponentOrdering on a container's AWT order, where index 0 is the front. */
public class HComponentOrderingHelper {
    private final Container m_container;

    public HComponentOrderingHelper(Container container) {
        m_container = container;
    }

    /** Adds the component directly in front of behind; null if behind is not a child. */
    public Component addBefore(Component component, Component behind) {
        return add(component, behind, 0);
    }

    /** Adds the component directly behind front; null if front is not a child. */
    public Component addAfter(Component component, Component front) {
        return add(component, front, 1);
    }

    public boolean pop(Component component) {
        return moveTo(component, m_container.getComponentZOrder(component) - 1);
    }

    public boolean push(Component component) {
        return moveTo(component, m_container.getComponentZOrder(component) + 1);
    }

    public boolean popToFront(Component component) {
        return moveTo(component, 0);
    }

    public boolean pushToBack(Component component) {
        return moveTo(component, m_container.getComponentCount() - 1);
    }

    /** Places move directly in front of behind. */
    public boolean popInFrontOf(Component move, Component behind) {
        return place(move, behind, 0);
    }

    /** Places move directly behind front. */
    public boolean pushBehind(Component move, Component front) {
        return place(move, front, 1);
    }

    // Adds the component at the anchor's index + offset (0: in front of it, 1: behind it).
    private Component add(Component component, Component anchor, int offset) {
        synchronized (m_container.getTreeLock()) {
            if (component == anchor || m_container.getComponentZOrder(anchor) < 0) {
                return null;
            }
            if (component.getParent() == m_container) {
                m_container.remove(component);
            }
            m_container.add(component, m_container.getComponentZOrder(anchor) + offset);
        }
        m_container.repaint();
        return component;
    }

    // Moves a child next to the anchor (offset 0: in front of it, 1: behind it).
    private boolean place(Component move, Component anchor, int offset) {
        synchronized (m_container.getTreeLock()) {
            int m = m_container.getComponentZOrder(move);
            int a = m_container.getComponentZOrder(anchor);
            if (m < 0 || a < 0 || move == anchor) {
                return false;
            }
            return moveTo(move, (m < a ? a - 1 : a) + offset);
        }
    }

    /** Moves a child to the index (clamped to the container); false if it is not a child. */
    private boolean moveTo(Component component, int index) {
        synchronized (m_container.getTreeLock()) {
            if (m_container.getComponentZOrder(component) < 0) {
                return false;
            }
            index = Math.max(0, Math.min(index, m_container.getComponentCount() - 1));
            m_container.setComponentZOrder(component, index);
        }
        m_container.repaint();
        return true;
    }
}

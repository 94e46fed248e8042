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
        synchronized (m_container.getTreeLock()) {
            if (component == behind || indexOf(behind) < 0) {
                return null;
            }
            if (component.getParent() == m_container) {
                m_container.remove(component);
            }
            m_container.add(component, indexOf(behind));
        }
        m_container.repaint();
        return component;
    }

    /** Adds the component directly behind front; null if front is not a child. */
    public Component addAfter(Component component, Component front) {
        synchronized (m_container.getTreeLock()) {
            if (component == front || indexOf(front) < 0) {
                return null;
            }
            if (component.getParent() == m_container) {
                m_container.remove(component);
            }
            m_container.add(component, indexOf(front) + 1);
        }
        m_container.repaint();
        return component;
    }

    public boolean pop(Component component) {
        return moveTo(component, indexOf(component) - 1);
    }

    public boolean push(Component component) {
        return moveTo(component, indexOf(component) + 1);
    }

    public boolean popToFront(Component component) {
        return moveTo(component, 0);
    }

    public boolean pushToBack(Component component) {
        return moveTo(component, m_container.getComponentCount() - 1);
    }

    /** Places move directly in front of behind. */
    public boolean popInFrontOf(Component move, Component behind) {
        synchronized (m_container.getTreeLock()) {
            int m = indexOf(move);
            int b = indexOf(behind);
            if (m < 0 || b < 0 || move == behind) {
                return false;
            }
            return moveTo(move, m < b ? b - 1 : b);
        }
    }

    /** Places move directly behind front. */
    public boolean pushBehind(Component move, Component front) {
        synchronized (m_container.getTreeLock()) {
            int m = indexOf(move);
            int f = indexOf(front);
            if (m < 0 || f < 0 || move == front) {
                return false;
            }
            return moveTo(move, m < f ? f : f + 1);
        }
    }

    private int indexOf(Component component) {
        if (component == null || component.getParent() != m_container) {
            return -1;
        }
        Component[] children = m_container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] == component) {
                return i;
            }
        }
        return -1;
    }

    /** Moves a child to the index (clamped to the container); false if it is not a child. */
    private boolean moveTo(Component component, int index) {
        synchronized (m_container.getTreeLock()) {
            if (indexOf(component) < 0) {
                return false;
            }
            index = Math.max(0, Math.min(index, m_container.getComponentCount() - 1));
            m_container.setComponentZOrder(component, index);
        }
        m_container.repaint();
        return true;
    }
}

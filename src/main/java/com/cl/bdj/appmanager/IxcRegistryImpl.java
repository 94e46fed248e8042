package com.cl.bdj.appmanager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The inter-Xlet communication registry: objects bound by name, each by the Xlet that bound it. */
public final class IxcRegistryImpl {

    private static final IxcRegistryImpl s_instance = new IxcRegistryImpl();

    /** name -> the context of the Xlet that bound it. */
    private final Map<String, MainXletContext> m_owners = new HashMap<String, MainXletContext>();

    public static IxcRegistryImpl getInstance() {
        return s_instance;
    }

    /** Unbinds every object the Xlet bound (when its context is released). */
    public synchronized void removeBinding(MainXletContext context) {
        for (Iterator<MainXletContext> it = m_owners.values().iterator(); it.hasNext();) {
            if (it.next() == context) {
                it.remove();
            }
        }
    }

    private IxcRegistryImpl() {
    }
}

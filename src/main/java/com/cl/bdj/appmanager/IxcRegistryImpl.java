package com.cl.bdj.appmanager;

/** The inter-Xlet communication registry. The platform has no IXC API, so no Xlet binds anything. */
public final class IxcRegistryImpl {

    private static final IxcRegistryImpl s_instance = new IxcRegistryImpl();

    public static IxcRegistryImpl getInstance() {
        return s_instance;
    }

    /** Unbinds every object the Xlet bound (when its context is released): there are none. */
    public void removeBinding(MainXletContext context) {
    }

    private IxcRegistryImpl() {
    }
}

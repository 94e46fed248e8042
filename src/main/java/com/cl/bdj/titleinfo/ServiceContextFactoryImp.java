package com.cl.bdj.titleinfo;

import com.cl.bdj.security.BDJSecurityManager;

import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextPermission;
import javax.tv.xlet.XletContext;

/** Every Xlet runs in the one title context. */
public final class ServiceContextFactoryImp extends ServiceContextFactory {

    private static final ServiceContextFactoryImp s_factory = new ServiceContextFactoryImp();

    private ServiceContextFactoryImp() {
    }

    public static ServiceContextFactory getFactory() {
        return s_factory;
    }

    /** The title context. */
    public ServiceContext getServiceContext(XletContext context) throws SecurityException {
        BDJSecurityManager.getInstance().checkPermission(new ServiceContextPermission("access", "own"));
        return TitleContextImp.getInstance();
    }

    public ServiceContext[] getServiceContexts() {
        try {
            BDJSecurityManager.getInstance().checkPermission(new ServiceContextPermission("access", "own"));
        } catch (SecurityException e) {
            return new ServiceContext[0];
        }
        return new ServiceContext[] { TitleContextImp.getInstance() };
    }
}

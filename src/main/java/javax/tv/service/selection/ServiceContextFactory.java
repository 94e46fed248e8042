package javax.tv.service.selection;

import com.cl.bdj.titleinfo.ServiceContextFactoryImp;

import javax.tv.xlet.XletContext;

/** Gives the service contexts an Xlet may use. */
public abstract class ServiceContextFactory {

    protected ServiceContextFactory() {
    }

    public static ServiceContextFactory getInstance() {
        return ServiceContextFactoryImp.getFactory();
    }

    /** The context the Xlet runs in. */
    public abstract ServiceContext getServiceContext(XletContext context)
            throws SecurityException, ServiceContextException;

    /** The contexts the caller may access. */
    public abstract ServiceContext[] getServiceContexts();
}

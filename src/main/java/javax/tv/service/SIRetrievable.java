package javax.tv.service;

import java.util.Date;

/** An object that is retrieved from the service information. */
public interface SIRetrievable {

    public Date getUpdateTime();
}

package org.bluray.ti.selection;

import javax.tv.service.selection.ServiceContext;

import org.bluray.ti.Title;

/** The service context that presents the titles of the disc. */
public interface TitleContext extends ServiceContext {

    /** Selects the title; restart also restarts it when it is the current title. */
    public void start(Title title, boolean restart) throws SecurityException;
}

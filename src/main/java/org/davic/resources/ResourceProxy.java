package org.davic.resources;

public interface ResourceProxy {

    public ResourceClient getClient();
}

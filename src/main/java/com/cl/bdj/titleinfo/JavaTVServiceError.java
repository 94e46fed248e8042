package com.cl.bdj.titleinfo;

/** A service component tag that the platform does not know. */
public class JavaTVServiceError extends Error {

    public JavaTVServiceError() {
        super("unknown service component tag");
    }
}

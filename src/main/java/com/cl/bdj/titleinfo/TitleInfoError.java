package com.cl.bdj.titleinfo;

/** The player cannot give the title database. */
public class TitleInfoError extends Error {

    public TitleInfoError() {
        super("title database unavailable");
    }
}

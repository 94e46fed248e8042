package org.bluray.vfs;

/** The preparation of a VFS update failed. */
public class PreparingFailedException extends Exception {

    public PreparingFailedException(String reason) {
        super(reason);
    }
}

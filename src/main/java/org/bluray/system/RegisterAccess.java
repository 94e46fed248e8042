package org.bluray.system;

import com.cl.bdj.helper.RegisterAccessHelper;

/** The player's registers as applications see them. */
public class RegisterAccess {

    private static final RegisterAccess s_instance = new RegisterAccess();

    public static RegisterAccess getInstance() {
        return s_instance;
    }

    public int getPSR(int num) {
        if (num < 0 || num > 127) {
            throw new IllegalArgumentException("PSR " + num);
        }
        return RegisterAccessHelper.getPSR(num);
    }

    protected RegisterAccess() {
    }
}

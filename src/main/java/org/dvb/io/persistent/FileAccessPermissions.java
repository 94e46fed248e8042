package org.dvb.io.persistent;

/** Read and write rights of a persistent file for the world, the owner's organisation and the owner. */
public class FileAccessPermissions {

    private final boolean m_readWorld;
    private final boolean m_writeWorld;
    private final boolean m_readOrganisation;
    private final boolean m_writeOrganisation;
    private final boolean m_readApplication;
    private final boolean m_writeApplication;

    public FileAccessPermissions(boolean readWorldAccessRight, boolean writeWorldAccessRight,
            boolean readOrganisationAccessRight, boolean writeOrganisationAccessRight,
            boolean readApplicationAccessRight, boolean writeApplicationAccessRight) {
        m_readWorld = readWorldAccessRight;
        m_writeWorld = writeWorldAccessRight;
        m_readOrganisation = readOrganisationAccessRight;
        m_writeOrganisation = writeOrganisationAccessRight;
        m_readApplication = readApplicationAccessRight;
        m_writeApplication = writeApplicationAccessRight;
    }

    public boolean hasReadWorldAccessRight() {
        return m_readWorld;
    }

    public boolean hasWriteWorldAccessRight() {
        return m_writeWorld;
    }

    public boolean hasReadOrganisationAccessRight() {
        return m_readOrganisation;
    }

    public boolean hasWriteOrganisationAccessRight() {
        return m_writeOrganisation;
    }

    public boolean hasReadApplicationAccessRight() {
        return m_readApplication;
    }

    public boolean hasWriteApplicationAccessRight() {
        return m_writeApplication;
    }
}

package org.blurayx.s3d.ui;

/** The stereoscopic presentation of a plane; the three values are compared by identity. */
public final class S3DProperty {
    /** Monoscopic output. */
    public static final S3DProperty TWOD_OUTPUT = new S3DProperty("TWOD_OUTPUT");
    /** One plane shown to both eyes, shifted by an offset. */
    public static final S3DProperty ONE_PLANE = new S3DProperty("ONE_PLANE");
    /** A left and a right plane. */
    public static final S3DProperty TWO_PLANES = new S3DProperty("TWO_PLANES");

    private final String m_name;

    private S3DProperty(String name) {
        m_name = name;
    }

    public String toString() {
        return m_name;
    }
}

package javax.tv.locator;

/** A locator that does not name a valid entity, or one of the wrong kind. */
public class InvalidLocatorException extends Exception {

    private final Locator m_locator;

    public InvalidLocatorException(Locator locator) {
        this(locator, null);
    }

    public InvalidLocatorException(Locator locator, String reason) {
        super(reason != null ? reason : String.valueOf(locator));
        m_locator = locator;
    }

    public Locator getInvalidLocator() {
        return m_locator;
    }
}

package javax.tv.service.navigation;

/** Conditional access systems of an element. */
public interface CAIdentification {

    public int[] getCASystemIDs();

    public boolean isFree();
}

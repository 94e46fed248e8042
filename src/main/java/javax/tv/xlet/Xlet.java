package javax.tv.xlet;

public interface Xlet {

    public void initXlet(XletContext ctx) throws XletStateChangeException;

    public void startXlet() throws XletStateChangeException;

    public void pauseXlet();

    public void destroyXlet(boolean unconditional) throws XletStateChangeException;
}

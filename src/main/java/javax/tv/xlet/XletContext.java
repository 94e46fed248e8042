package javax.tv.xlet;

public interface XletContext {

    public static final String ARGS = "javax.tv.xlet.args";

    public void notifyDestroyed();

    public void notifyPaused();

    public void resumeRequest();

    public Object getXletProperty(String key);
}

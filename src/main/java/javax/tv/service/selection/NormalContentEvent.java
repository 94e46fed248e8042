package javax.tv.service.selection;

/** The selected service is presented. */
public class NormalContentEvent extends ServiceContextEvent {

    public NormalContentEvent(ServiceContext context) {
        super(context);
    }
}

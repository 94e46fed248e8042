package javax.tv.service.selection;

import javax.media.Player;

public interface ServiceMediaHandler extends Player, ServiceContentHandler {
}

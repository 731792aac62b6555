package unnamed;

import javax.microedition.lcdui.game.LayerManager;

/**
 * The layers of one screen, painted front to back.
 */
public final class LayerStack extends LayerManager {
}

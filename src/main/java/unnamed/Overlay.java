package unnamed;

import javax.microedition.media.Player;

/**
 * One tune slot: the MMAPI player GameCanvas.loadTune creates, or null when it failed.
 */
public final class Overlay {
	public Player player;
}

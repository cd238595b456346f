package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One loaded image with its size, as GameCanvas.loadImage fills it.
 */
public final class Sprite {
	public Image image;
	public int width;
	public int height;
}

/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands out a
 * DirectGraphics that draws through the MIDP Graphics it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean flipX = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
                boolean flipY = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
                int transform = Sprite.TRANS_NONE;
                if (flipX && flipY) {
                    transform = Sprite.TRANS_ROT180;
                } else if (flipX) {
                    transform = Sprite.TRANS_MIRROR;
                } else if (flipY) {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            public void setARGBColor(int argb) {
                // MIDP's Graphics has no alpha: the colour is kept, the alpha byte dropped.
                g.setColor(argb & 0xffffff);
            }
        };
    }
}

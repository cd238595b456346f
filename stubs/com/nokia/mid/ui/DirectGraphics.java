/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members
 * GameCanvas calls. DirectUtils.getDirectGraphics gives the working one.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 0x4000;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void setARGBColor(int argb);
}

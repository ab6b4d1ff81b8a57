// Stand-in for Nokia's UI API, which no registry serves: the drawing calls the game makes beyond
// MIDP's Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    void setARGBColor(int argb);

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}

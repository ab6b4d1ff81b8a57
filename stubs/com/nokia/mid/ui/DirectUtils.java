// Stand-in for Nokia's UI API, which no registry serves, built on MIDP 2.0. MIDP colours have no
// alpha, so the alpha byte of a colour is dropped.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argb) {
                g.setColor(argb & 0xffffff);
            }

            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                // 180 is the rotation by 180 degrees; other manipulations draw the image as it is.
                int transform = manipulation == 180 ? Sprite.TRANS_ROT180 : Sprite.TRANS_NONE;
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }

    /** A mutable image of the given size, filled with the given colour. */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xffffff);
        g.fillRect(0, 0, width, height);
        return image;
    }
}

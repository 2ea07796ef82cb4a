// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Only createImage, the
// member the game calls: a mutable image of the given size filled with the given colour. MIDP's
// mutable images are opaque, so the alpha byte of argb is not kept.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        graphics.setColor(argb & 0xFFFFFF);
        graphics.fillRect(0, 0, width, height);
        return image;
    }
}

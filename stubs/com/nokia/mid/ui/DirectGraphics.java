/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no registry serves: mirrored
 * images and filled polygons, drawn through MIDP 2.0's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
        int transform = horizontal ? (vertical ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
                : (vertical ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /** Fills the convex polygon of nPoints points, read from the arrays at the given offsets. */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int color = g.getColor();
        g.setColor(argbColor & 0xffffff);
        for (int i = 1; i + 1 < nPoints; i++) {
            g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
                    xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
        }
        g.setColor(color);
    }
}

package jkiv.util;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Geometry strings 'widthxheight+x+y-maxX-maxY' are written for a screen of maxX x maxY pixels.
 */
public class ExtProperties
{
    /**
     * The rectangle of a stored geometry on the present screen: sizes and positions are scaled
     * from the screen it was stored for, and a position of -1 ('*') centres the window.
     */
    public static Rectangle getRectangleFromGeometryData( int x, int y, int w, int h, int maxX, int maxY )
    {
        int screenW = maxX, screenH = maxY;
        if (!GraphicsEnvironment.isHeadless()) {
            screenW = Toolkit.getDefaultToolkit().getScreenSize().width;
            screenH = Toolkit.getDefaultToolkit().getScreenSize().height;
        }
        int nw = maxX > 0 ? w * screenW / maxX : w;
        int nh = maxY > 0 ? h * screenH / maxY : h;
        int nx = x < 0 ? (screenW - nw) / 2 : (maxX > 0 ? x * screenW / maxX : x);
        int ny = y < 0 ? (screenH - nh) / 2 : (maxY > 0 ? y * screenH / maxY : y);
        return new Rectangle(nx, ny, nw, nh);
    }
}

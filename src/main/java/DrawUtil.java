/*
 * Static drawing helpers for MIDP screens: image loading that gives null instead of throwing
 * IOException, image and text drawing anchored at the top-left corner, and outlined text.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil {
    /**
     * When Image.createImage throws IOException for an unreadable resource, the exception is
     * swallowed and null is returned, so callers must handle a null image.
     */
    public static Image loadImage(String path) {
        Image result = null;
        try {
           result = Image.createImage(path);
        } catch (IOException e) { }
        return result;
    }

    /**
     * The TOP|LEFT anchor makes x,y the top-left corner of the image; the text helper below uses
     * the same anchor.
     */
    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(Graphics g, String text, int x, int y) {
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the text in r1,g1,b1 at the eight offsets one pixel away, then in r2,g2,b2 on top, so
     * the Graphics is left with color r2,g2,b2.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, 
        int r1, int g1, int b1, int r2, int g2, int b2) {
        g.setColor(r1, g1, b1);
        // outline: the text drawn at the eight surrounding offsets
        drawText(g, text, x - 1, y - 1);
        drawText(g, text, x + 0, y - 1);
        drawText(g, text, x + 1, y - 1);
        drawText(g, text, x - 1, y + 0);
        drawText(g, text, x + 1, y + 0);
        drawText(g, text, x - 1, y + 1);
        drawText(g, text, x + 0, y + 1);
        drawText(g, text, x + 1, y + 1);
        g.setColor(r2, g2, b2);
        drawText(g, text, x, y);
    }
}

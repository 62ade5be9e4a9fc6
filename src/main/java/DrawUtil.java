import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil
{
    /**
     * Returns the image /name.png, or null when it can't be read.
     */
    public static Image loadImage(String name, boolean report)
    {
        try
        {
            // Names are given without slash or extension: "x" loads the resource /x.png.
            return Image.createImage("/" + name + ".png");
        } catch (Exception e)
        {
            if (report)
            {
                System.out.println("can't load /" + name + ".png: " + e);
            }
            return null;
        }
    }

    /**
     * An outline of -1 draws none; any other is drawn one pixel around the text. Leaves color set.
     */
    public static void drawColorString(Graphics g, String s, int x, int y, int anchor, int color,
            int outline)
    {
        if (outline != -1)
        {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Blends argb over the rect.
     */
    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb)
    {
        // One row of w pixels is drawn h times, so the buffer holds w ints instead of w times h.
        int[] row = new int[w];
        for (int i = 0; i < w; i++)
        {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++)
        {
            // With processAlpha true, the alpha byte of argb blends the colour over what is drawn;
            // false would paint it opaque.
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    /**
     * Draws the decimal digits of value, each cut from the digits strip (0 to 9, digitWidth
     * each), at the top of rect {_, x, y, w, h}: from its left, or against its right with RIGHT.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int[] rect, int anchor,
            int digitWidth)
    {
        String s = String.valueOf(value);
        int x = rect[1];
        if ((anchor & Graphics.RIGHT) != 0)
        {
            // Example: rect width 55, value 1100, digitWidth 10: four digits take 40, so x moves
            // 15 to the right.
            x += rect[3] - s.length() * digitWidth;
        }
        for (int i = 0; i < s.length(); i++)
        {
            // Digit d is cut from the strip at d * digitWidth.
            MainMenu.drawImagePart(g, digits, (s.charAt(i) - '0') * digitWidth, 0, digitWidth,
                    digits.getHeight(), x + i * digitWidth, rect[2], Graphics.TOP | Graphics.LEFT,
                    0);
        }
    }

    /**
     * Splits text by the rule of MainMenu.drawWrappedText: a line ends at '|', which is left out,
     * or before the char that would make it wider than width.
     */
    public static String[] splitLines(String text, Font font, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '|')
            {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                w = 0;
            }
            else if ((w += font.charWidth(c)) > width)
            {
                // The char that overflows starts the next line, and its width seeds that line's
                // width.
                lines.addElement(text.substring(start, i));
                start = i;
                w = font.charWidth(c);
            }
        }
        // Text that ends in '|' leaves no empty last line, and empty text gives no lines; "a||b"
        // does give an empty line between.
        if (start < text.length())
        {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}

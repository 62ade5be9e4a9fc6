import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite sheet in MainMenu's layout: rects are rows {image, srcX, srcY, w, h, [flip]}, and
 * each frame of an animation is a list of parts as triples {rect, offX, offY}.
 */
public class Sprite
{
    private final Image[] images;
    private final short[][] rects;
    private final short[][][] anims;
    private final int holdTicks;

    public Sprite(Image[] images, short[][] rects, short[][][] anims, int holdTicks)
    {
        this.images = images;
        this.rects = rects;
        this.anims = anims;
        this.holdTicks = holdTicks;
    }

    /**
     * Draws each part centred on (x + offX, y + offY); flip mirrors the parts and their offsets.
     */
    public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip)
    {
        short[] parts = anims[anim][frame];
        // Parts are read in triples; a trailing incomplete triple is skipped.
        for (int p = 0; p + 2 < parts.length; p += 3)
        {
            short[] r = rects[parts[p]];
            // Flip negates only the x offset; the y offset stays.
            int offX = flip ? -parts[p + 1] : parts[p + 1];
            // With flip, the rect's own transform in column 5 is replaced by 4, not combined with
            // it.
            int trans = flip ? 4 : (r.length > 5 ? r[5] : 0);
            // Half the size is subtracted to centre the part: an 8-wide rect at offset 20 from x
            // 50 is drawn from x 66.
            MainMenu.drawImagePart(g, images[r[0]], r[1], r[2], r[3], r[4], x + offX - r[3] / 2,
                    y + parts[p + 2] - r[4] / 2, Graphics.TOP | Graphics.LEFT, trans);
        }
    }

    /**
     * f[0] is the frame and f[1] the ticks it has been held; one tick passes. After the last
     * frame both return to 0.
     */
    public void nextFrame(int anim, short[] f)
    {
        // Example: with holdTicks 2 and 3 frames, the frame changes every second call and the
        // animation wraps after 6 calls.
        if (++f[1] >= holdTicks)
        {
            f[1] = 0;
            if (++f[0] >= anims[anim].length)
            {
                f[0] = 0;
            }
        }
    }
}

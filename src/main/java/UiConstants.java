import javax.microedition.lcdui.Font;

public class UiConstants
{
    public static final int margin = 2;
    public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_LARGE);
    public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);
    /**
     * This is the height of textFont, not of menuFont.
     */
    public static final int fontHeight = textFont.getHeight();
    /**
     * How far the baseline of a string sits below the centre line it is centred on.
     */
    public static final int baselineOffset = textFont.getBaselinePosition() - fontHeight / 2;
}

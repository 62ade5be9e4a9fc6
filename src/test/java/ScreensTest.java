/*
 * Opens the menu's other screens directly and checks what they paint. It also exercises the
 * drawing helpers a level uses: the dialog, wrapped text and sprite effects. The ranking and
 * difficulty tests write or delete record stores first, because the shared phone keeps stores from
 * one test to the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The screens that MainMenu.pushScreen opens, and what the level calls.
 */
public class ScreensTest extends Phone
{
    @Before
    public void toMenu() throws Exception
    {
        menu();
    }

    @Test
    public void rankingShowsTheTenHighestScoresFirst() throws Exception
    {
        int[][] rows = new int[12][];
        for (int i = 0; i < rows.length; i++)
        {
            // Twelve rows with score i*7 mod 12 times 100, giving 0, 700, 200, 900 and so on up to
            // 500, so each hundred from 0 to 1100 occurs once; names cycle 0 to 9.
            rows[i] = new int[] { 0, i % 10, i * 7 % 12 * 100 };
        }
        writeRecords("RMS_PASS_GAME", rows);
        open(1);
        for (int i = 0; i < rows.length; i++)
        {
            // loadRanking has sorted all twelve rows, highest score first.
            assertEquals(1100 - 100 * i, GameState.rankData[i][2]);
        }
        Image img = screen();
        for (int i = 0; i < 10; i++)
        {
            // Rows are 20 pixels apart from y 42, and only the top ten are drawn.
            assertTrue("label " + i, inked(img, 30, 42 + i * 20, 30, 16, 0) > 0);
            assertEquals("name " + i, 55 * 12, count(img, 70, 46 + i * 20, 55, 12, 0x60c060));
        }
        // 1100 is four 10-pixel digits ending at x 205, the right edge of its 55-wide field, so x
        // 150 to 165 stays clear.
        assertEquals("1100 against the right edge", 40 * 12, count(img, 150, 46, 55, 12, 0xffd040));
        assertEquals(40 * 12, count(img, 165, 46, 40, 12, 0xffd040));
        // No eleventh row appears at y 242.
        assertEquals("no 11th row", 0, inked(img, 0, 242, 150, 16, 0));
        press(RIGHT_SOFT);
        waitFor(() -> MainMenu.curScreen == 0);
    }

    @Test
    public void emptyRankingShowsItsLineBeyondTheQuarterClip() throws Exception
    {
        MainMenu.deleteSave("RMS_PASS_GAME");
        open(1);
        assertEquals(0, GameState.rankData.length);
        // The line and the back label lie below and right of the 120x160 clip of the sprite frame.
        Image img = screen();
        assertTrue(inked(img, 121, 161, 119, 15, 0) > 20);
        assertTrue(inked(img, 204, 290, 30, 15, 0) > 20);
    }

    @Test
    public void difficultyTogglesAndIsReadAtTheNextStart() throws Exception
    {
        GameState.hardMode = false;
        open(2);
        // The 5 key, the left soft key and select each flip the mode.
        press('5');
        waitFor(() -> GameState.hardMode);
        press(LEFT_SOFT);
        waitFor(() -> !GameState.hardMode);
        press(FIRE);
        waitFor(() -> GameState.hardMode);
        press(RIGHT_SOFT);
        waitFor(() -> MainMenu.curScreen == 0);

        exit();
        GameState.hardMode = false;
        // After exit and a fresh start, the constructor reads the saved mode back.
        menu();
        assertTrue(GameState.hardMode);
        // Removes the saved mode so that later starts are in normal mode.
        MainMenu.deleteSave("RMS_CONFIG_test");
        GameState.hardMode = false;
    }

    @Test
    public void dialogDrawsItsImageAndABlinkingIndicatorWhereItHasOne()
    {
        // Area 0x50000 draws the indicator inside the 16x16 square at (0, 246) on frame 0, and
        // frame 4 hides it.
        assertTrue(inked(dialog(0x50000, 0), 0, 246, 16, 16, 0x000000) > 0);
        assertEquals(0, inked(dialog(0x50000, 4), 0, 246, 16, 16, 0x000000));
        // Area 0x50003 fills the bottom 58 rows with its colour and draws no indicator above them.
        Image img = dialog(0x50003, 0);
        assertEquals(240 * 58, count(img, 0, 262, 240, 58, 0x305090));
        assertEquals("no indicator", 240 * 262, count(img, 0, 0, 240, 262, 0x000000));
    }

    @Test
    public void wrappedTextBreaksAtBarsAndAtTheWidth()
    {
        Graphics g = Image.createImage(240, 320).getGraphics();
        g.setFont(UiConstants.textFont);
        int line = UiConstants.fontHeight + 2;
        int[] rect = { -1, 0, 10, 240, 300 };
        // Each line advances fontHeight + 2, so two lines starting at y 10 return 10 + 2 * line.
        assertEquals(10 + 2 * line, MainMenu.drawWrappedText(g, "ab|cd", 0, rect, 20));
        assertArrayEquals(new String[] { "ab", "cd" },
                DrawUtil.splitLines("ab|cd", UiConstants.textFont, 240));

        String text = "WWWWWWWWWWWWWWWWWWWW";
        // How many W fit in 50 pixels; the line count below rounds up.
        int perLine = 50 / UiConstants.textFont.charWidth('W');
        int lines = (text.length() + perLine - 1) / perLine;
        rect[3] = 50;
        assertEquals(10 + lines * line, MainMenu.drawWrappedText(g, text, 0, rect, 20));
        assertEquals(lines, DrawUtil.splitLines(text, UiConstants.textFont, 50).length);
    }

    @Test
    public void spriteEffectPlaysItsCyclesThenReportsFinished()
    {
        Image sheet = Image.createImage(8, 8);
        Graphics g = sheet.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 8, 8);
        // One 8x8 red part, and one animation of three frames placed 20 pixels apart, each frame
        // held 2 ticks.
        GameState.sprites = new Sprite[] { new Sprite(new Image[] { sheet },
                new short[][] { { 0, 0, 0, 8, 8 } },
                new short[][][] { { { 0, 0, 0 }, { 0, 20, 0 }, { 0, 40, 0 } } }, 2) };
        SpriteEffect effect = new SpriteEffect((short) 0, (short) 0, 0, 0, 0, 0, false, 2, 0);
        Image img = Image.createImage(240, 320);
        int ticks = 1;
        while (!effect.drawAnimation(img.getGraphics(), 50, 50, 0) && ticks < 100)
        {
            ticks++;
        }
        // 3 frames times 2 ticks times 2 cycles gives 12 calls until it reports finished.
        assertEquals("2 cycles of 3 frames held 2 ticks", 12, ticks);
        // Once finished, it keeps reporting finished.
        assertTrue(effect.drawAnimation(img.getGraphics(), 50, 50, 0));
        for (int x = 50; x <= 90; x += 20)
        {
            // Each frame drew its full 8x8 square, centred at x 50, 70 and 90.
            assertEquals("frame at " + x, 64, count(img, x - 4, 46, 8, 8, 0xff0000));
        }
    }

    private static Image dialog(int area, int frame)
    {
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // The dialog draws nothing of the panel, so an empty one will do.
        MainMenu.paintDialog(g, area, new Panel(), frame, false);
        return img;
    }
}

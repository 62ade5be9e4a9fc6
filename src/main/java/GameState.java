/*
 * Runs the game's canvas and its loop thread, and keeps the game's shared static state: the state
 * byte, the level, the difficulty, the ranking rows and the camera. The loop moves the keys
 * gathered by keyPressed into KeyInput's current set. It then updates the current state, repaints,
 * waits for that paint to finish and sleeps out the rest of frameDelay. setState switches states
 * and does each state's entry work: the menu loads its images and opens screen 0, and exit ends
 * the MIDlet. Small record stores hold one int in record 1 for the save and the difficulty, and
 * loadRanking reads three-int rows from RMS_PASS_GAME and sorts them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The game's state, its canvas and its loop. States: 2 the main menu, 15 exit, 17 a level in
 * play. Every frameDelay ms the loop updates the current state, then paints it.
 */
public class GameState extends Canvas implements Runnable
{
    /**
     * Stays -1 until setState first runs; update and paint have no case for it, so nothing is
     * drawn before then.
     */
    public static byte state = -1;
    /**
     * The target frame time in ms: 100 gives about ten updates a second while update and paint
     * take less than that.
     */
    public static int frameDelay = 100;
    /**
     * Zero-based: level 0 is shown on screen as 1, and this is the value RMS_GAME stores.
     */
    public static int currentLevel = 0;
    /**
     * Stored by saveConfig as 1 or 0 in RMS_CONFIG_test.
     */
    public static boolean hardMode = false;
    public static boolean leavingApp = false;
    /**
     * New game and Continue don't start while guardBlocks().
     */
    public static boolean guardEnabled = true;
    public static String moreGamesUrl = "http://www.example.com/games";
    public static String[] helpText =
    { "\u6e38\u620f\u8bf4\u660e|\u65b9\u5411\u952e\u4e0a\u4e0b\uff1a\u9009\u62e9|"
            + "\u786e\u5b9a\u952e\u6216\u5de6\u8f6f\u952e\uff1a\u786e\u8ba4|"
            + "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de|"
            + "\u65b0\u6e38\u620f\uff1a\u4ece\u7b2c\u4e00\u5173\u5f00\u59cb|"
            + "\u7ee7\u7eed\u6e38\u620f\uff1a\u4ece\u5b58\u6863\u7684\u5173\u5361\u5f00\u59cb|"
            + "\u66f4\u591a\u6e38\u620f\uff1a\u8bbf\u95ee\u66f4\u591a\u6e38\u620f|"
            + "\u8fc7\u5173\u540e\u8fdb\u5165\u4e0b\u4e00\u5173|"
            + "\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01" };
    public static String[] aboutText =
    { "\u540d\u79f0\uff1a\u683c\u6597\u6e38\u620f|\u7248\u672c\uff1a1.0.0|"
            + "\u7c7b\u578b\uff1a\u52a8\u4f5c\u683c\u6597" };
    public static Sprite[] sprites;
    public static int cameraX = 0;
    public static int cameraY = 0;
    /**
     * Rows {_, name, score} from RMS_PASS_GAME, highest score first.
     */
    public static int[][] rankData = new int[0][];
    public static RankingList ranking;
    public static Image digitImage;
    public static Image fontImage;

    public GameState()
    {
        // Read only here, so a value saved by saveConfig takes effect at the next start; with no
        // store the game starts in normal mode.
        hardMode = readInt("RMS_CONFIG_test", 0) == 1;
    }

    public static void setState(byte s)
    {
        // The state is set before the entry work. States with no case here, such as 17, need no
        // entry work, because startLevel does its own.
        state = s;
        switch (s)
        {
        case 2:
            // Reloads the images that startLevel freed, so coming back from a level shows the full
            // menu again.
            MainMenu.loadMenuImages();
            MainMenu.pushScreen(0);
            break;
        case 15:
            // After this the loop returns before it paints again.
            CMIDlet.instance.notifyDestroyed();
            break;
        }
    }

    public void run()
    {
        while (true)
        {
            // Taken at the start of the frame, so the sleep below subtracts the time that update
            // and paint took.
            long start = System.currentTimeMillis();
            // Must run before update: it hands over the keys pressed since the last frame and
            // clears the pending set, so each press counts in one update only.
            KeyInput.beginUpdate();
            update();
            // An ended MIDlet paints no more: serviceRepaints would wait for ever.
            if (state == 15)
            {
                return;
            }
            repaint();
            // Blocks until paint has run, so the next update never changes state under a paint
            // that is still running.
            serviceRepaints();
            // With frameDelay 100, a frame that took 30 ms gives a rest of 70; one that took 120
            // ms gives -20, and the loop still sleeps 1 ms.
            long rest = frameDelay - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e)
            {
            }
        }
    }

    private static void update()
    {
        switch (state)
        {
        case 2:
            MainMenu.redrawCurrent();
            break;
        case 17:
            // The right soft key leaves the level for the main menu.
            if (KeyInput.isKeyPressed(0x20000))
            {
                setState((byte) 2);
            }
            break;
        }
    }

    protected void paint(Graphics g)
    {
        switch (state)
        {
        case 2:
            MainMenu.paintStack(g);
            break;
        case 17:
            drawBackground(g, 0);
            g.setColor(16777215);
            // Level 0 prints as 1 between the two fixed strings, centred on x 120 at baseline 160.
            g.drawString("\u7b2c" + (currentLevel + 1) + "\u5173", 120, 160,
                    Graphics.HCENTER | Graphics.BASELINE);
            break;
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Runs on the event thread and only records the key; the loop picks it up at its next
        // beginUpdate.
        KeyInput.keyPressed(keyCode);
    }

    /**
     * Writes the save so that Continue finds it, frees the menu images and enters the level.
     */
    public static void startLevel(int n)
    {
        currentLevel = n;
        // Saved before entering, so Continue resumes this level after the player returns to the
        // menu.
        writeInt("RMS_GAME", n);
        MainMenu.freeMenuImages();
        setState((byte) 17);
    }

    public static boolean hasSave()
    {
        try
        {
            // Opening with create false throws when the store doesn't exist, so this reports
            // whether RMS_GAME exists, not whether it holds a record.
            RecordStore.openRecordStore("RMS_GAME", false).closeRecordStore();
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    public static void loadSave()
    {
        // With no store this gives 0, the first level.
        currentLevel = readInt("RMS_GAME", 0);
    }

    public static void saveConfig()
    {
        writeInt("RMS_CONFIG_test", hardMode ? 1 : 0);
    }

    public static void loadRanking()
    {
        // Cleared first, so a missing store leaves no stale rows behind.
        rankData = new int[0][];
        try
        {
            RecordStore rs = RecordStore.openRecordStore("RMS_PASS_GAME", false);
            int[][] rows = new int[rs.getNumRecords()][];
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            for (int i = 0; i < rows.length; i++)
            {
                // Each record holds three ints, read in the order {_, name, score} of the row.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
                rows[i] = new int[] { in.readInt(), in.readInt(), in.readInt() };
                // An insertion sort by score, highest first: the new row moves up past each lower
                // score and stops at an equal one, so ties keep record order. For example, scores
                // 200, 900, 400 end as 900, 400, 200.
                for (int j = i; j > 0 && rows[j][2] > rows[j - 1][2]; j--)
                {
                    int[] t = rows[j];
                    rows[j] = rows[j - 1];
                    rows[j - 1] = t;
                }
            }
            rs.closeRecordStore();
            // Published only after every record has been parsed; a failure part way through leaves
            // the empty array set above.
            rankData = rows;
        } catch (Exception e)
        {
        }
    }

    /**
     * Returns the int of the store's first record, or fallback when there is none.
     */
    private static int readInt(String name, int fallback)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            // Only record 1 is read; a store without it falls back too.
            int value = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
            rs.closeRecordStore();
            return value;
        } catch (Exception e)
        {
            return fallback;
        }
    }

    private static void writeInt(String name, int value)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(value);
            byte[] b = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // In a new store the first added record gets id 1, which readInt reads; later writes
            // overwrite that record.
            if (rs.getNumRecords() == 0)
            {
                rs.addRecord(b, 0, b.length);
            }
            else
            {
                rs.setRecord(1, b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean guardBlocks()
    {
        return leavingApp;
    }

    public static void drawBackground(Graphics g, int n)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * The dialog's "more" mark: a small white triangle pointing down at (x, y), shown four frames
     * out of eight.
     */
    public static void drawIndicator(Graphics g, byte type, int frame, int x, int y)
    {
        // Draws on frames 0 to 3 of every 8: frame 5 has bit 4 set and draws nothing.
        if ((frame & 4) == 0)
        {
            g.setColor(16777215);
            g.fillTriangle(x - 4, y - 3, x + 4, y - 3, x, y + 3);
        }
    }

    /**
     * Draws row name of the font image, a strip of names each rect-wide and rect-high.
     */
    public static void drawRankName(Graphics g, int name, int[] rect, int anchor)
    {
        // The source row starts at name times the row height: name 3 with 12-pixel rows is cut
        // from y 36.
        MainMenu.drawImagePart(g, fontImage, 0, name * rect[4], rect[3], rect[4], rect[1],
                rect[2], anchor, 0);
    }
}

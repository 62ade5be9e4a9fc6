import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Runs the game in headless MicroEmulator, one copy for all tests, and drives it through its
 * canvas.
 */
class Phone
{
    /**
     * The key codes that KeyInput.keyPressed maps to bits.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** What the phone has logged. */
    static final List<String> LOG = new Vector<String>();

    /** Starts CMIDlet unless it runs, then brings it to the main menu with no prompt. */
    static void menu() throws Exception
    {
        // State 15 means an earlier test ended the MIDlet; the same emulator starts it again
        // instead of being created twice.
        if (CMIDlet.instance == null || GameState.state == 15)
        {
            if (CMIDlet.instance == null)
            {
                // Added once, so LOG gathers every later message, such as notifyDestroyed or the
                // requested URL.
                Logger.addAppender(e -> LOG.add(e.getMessage()));
                Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice",
                        "240", "320", "CMIDlet" });
            }
            else
            {
                // The phone starts the MIDlet again, with the record stores it had.
                ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
            }
            // startApp sets state 2 and makes the canvas current; both are awaited.
            waitFor(() -> GameState.state == 2 && canvas() != null);
        }
        // One right soft key is expected to leave a level, a screen or a prompt and reach the
        // menu.
        if (GameState.state == 17 || MainMenu.curScreen != 0 || MainMenu.deleting
                || MainMenu.noArchiveFlag)
        {
            press(RIGHT_SOFT);
            waitFor(() -> GameState.state == 2 && MainMenu.curScreen == 0
                    && !MainMenu.deleting && !MainMenu.noArchiveFlag);
        }
    }

    static GameState canvas()
    {
        return (GameState) Display.getDisplay(CMIDlet.instance).getCurrent();
    }

    static void press(int keyCode)
    {
        // Called from the test thread as the event thread would call it; KeyInput synchronizes.
        canvas().keyPressed(keyCode);
    }

    /** Presses the key and waits until the update that took it is over. */
    static void pressAndWait(int keyCode) throws Exception
    {
        press(keyCode);
        // Waits for one beginUpdate to latch the key and the next to clear it, so the update that
        // saw the key has ended.
        waitFor(KeyInput::anyKeyPressed);
        waitFor(() -> !KeyInput.anyKeyPressed());
    }

    /** Exits through the menu; returns the game loop's thread, which has ended. */
    static Thread exit() throws Exception
    {
        Thread loop = null;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
        {
            for (StackTraceElement e : t.getValue())
            {
                if (e.getClassName().equals("GameState") && e.getMethodName().equals("run"))
                {
                    loop = t.getKey();
                }
            }
        }
        select(5);
        waitFor(() -> GameState.state == 15);
        loop.join(5000);
        return loop;
    }

    /** Opens the screen as the game would, between two paints. */
    static void open(int screen) throws Exception
    {
        AtomicBoolean done = new AtomicBoolean();
        // callSerially runs the push on the event thread, between paints, so it doesn't race a
        // paint.
        Display.getDisplay(CMIDlet.instance).callSerially(() -> {
            MainMenu.pushScreen(screen);
            done.set(true);
        });
        waitFor(done::get);
    }

    /** Moves the menu cursor down to item. */
    static void moveTo(int item) throws Exception
    {
        while (cursor() != item)
        {
            int was = cursor();
            press(DOWN);
            // Each step is awaited because presses in one frame OR together: two DOWNs would move
            // the cursor once.
            waitFor(() -> cursor() != was);
        }
    }

    static void select(int item) throws Exception
    {
        moveTo(item);
        press(FIRE);
    }

    static int cursor()
    {
        try
        {
            // menuState is private; element 0 is the cursor.
            Field f = MainMenu.class.getDeclaredField("menuState");
            f.setAccessible(true);
            return ((byte[]) f.get(null))[0];
        } catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Every wait fails after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** What the game's canvas paints now, over black. */
    static Image screen()
    {
        // Paints into an offscreen image from the test thread instead of reading the display.
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        canvas().paint(g);
        return img;
    }

    /** How many pixels of the image's rect {x, y, w, h} have the colour rgb. */
    static int count(Image img, int x, int y, int w, int h, int rgb)
    {
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int p : px)
        {
            // Alpha is masked off; only RGB is compared.
            n += (p & 0xffffff) == rgb ? 1 : 0;
        }
        return n;
    }

    /** How many pixels of the rect differ from the background colour rgb. */
    static int inked(Image img, int x, int y, int w, int h, int rgb)
    {
        // Example: a 240x30 rect with 700 black pixels gives 6500.
        return w * h - count(img, x, y, w, h, rgb);
    }

    static void writeRecords(String store, int[][] rows) throws Exception
    {
        // Deleted first so these rows are the only records, with IDs from 1.
        MainMenu.deleteSave(store);
        RecordStore rs = RecordStore.openRecordStore(store, true);
        for (int[] row : rows)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int v : row)
            {
                out.writeInt(v);
            }
            rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        rs.closeRecordStore();
    }

    static boolean exists(String store)
    {
        try
        {
            RecordStore.openRecordStore(store, false).closeRecordStore();
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }
}

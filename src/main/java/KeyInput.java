/**
 * Key bits: 4 up, 8 down, 512 the 5 key, 0x10000 left soft key, 0x20000 right soft key, 0x40000
 * select. An update sees the keys pressed since the update before it.
 */
public class KeyInput
{
    /** Marks a key that has no bit of its own, for anyKeyPressed. */
    private static final int OTHER_KEY = 0x80000000;
    /**
     * pending gathers presses from the event thread; current is what one update reads.
     */
    private static int pending = 0;
    private static int current = 0;

    /**
     * Synchronized with beginUpdate so a press can't fall between the copy and the reset.
     */
    static synchronized void keyPressed(int keyCode)
    {
        switch (keyCode)
        {
        case -1:
            pending |= 4;
            break;
        case -2:
            pending |= 8;
            break;
        case '5':
            pending |= 512;
            break;
        case -6:
            pending |= 0x10000;
            break;
        case -7:
            pending |= 0x20000;
            break;
        case -5:
            pending |= 0x40000;
            break;
        // Sets only the high bit: anyKeyPressed sees the key, but no named mask matches it.
        default:
            pending |= OTHER_KEY;
        }
    }

    /**
     * Called before each update: the keys of the last update are forgotten.
     */
    static synchronized void beginUpdate()
    {
        current = pending;
        pending = 0;
    }

    /**
     * A mask of several bits is true when any of them is pressed.
     */
    public static boolean isKeyPressed(int mask)
    {
        return (current & mask) != 0;
    }

    public static boolean anyKeyPressed()
    {
        return current != 0;
    }

    public static synchronized void clearKeys()
    {
        current = 0;
        pending = 0;
    }
}

/*
 * Runs the front-end menus of a 240x320 MIDP game as a stack of numbered screens: main menu,
 * ranking, settings, help and about. pushScreen and popScreen keep screenStack, stackTop,
 * curScreen and prevScreen in step, and pushScreen calls onScreenEnter to prepare the screen it
 * lands on. Each tick, redrawCurrent routes keys to the handler of curScreen through updateScreen,
 * and paintStack paints every stacked screen from bottom to top. Menu cursors live in small byte
 * arrays that pollMenuKeys moves. drawSpriteFrame and drawImagePart blit regions of menuImages
 * described by spriteRects and spriteFrames, so ensureMenuImages must fill menuImages before any
 * sprite frame is drawn.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainMenu
{
    private static Image backImage = null;
    private static boolean noArchive = false;
    private static String[][] tableHeaders = new String[][]
    {
        { "\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf" },
        { "\u540d\u79f0", "\u719f\u7ec3\u5ea6", "\u6d88\u8017MP" } };
    private static final int rowSpacing = 3 * UiConstants.margin;
    private static int[] tempBounds = new int[5];
    private static int[] boundsCache = new int[5];
    private static final int[] defaultBounds = new int[5];
    private static String[] tabNames = new String[4];
    private static int[] rectBuffer =
    { 0, 0, 0, 0, 0 };
    /**
     * buildFrameRects treats each row whose first value is negative as a part row and reads it as
     * {id, _, _, _, w, h}.
     */
    private static final short[][] animData = new short[0][];
    public static final short[][][][] frameData = new short[0][][][];
    /**
     * Keyed by the decimal string of (i << 16) | (j << 8) | k, so i=1, j=2, k=3 gives "66051".
     * Each value is an int[][] of {id, x, y, w, h} rects with screen coordinates.
     */
    private static Hashtable frameRects;
    /**
     * Uses the same {_, x, y, w, h} layout as the rects that computeAnchor reads, covering the
     * whole 240x320 screen.
     */
    private static final int[] screenRect =
    { 0, 0, 0, 240, 320 };
    private static Image[] iconImages = new Image[15];
    /**
     * The value -1 means no screen. pushScreen and popScreen set these fields, and updateScreen
     * dispatches on curScreen.
     */
    public static int prevScreen = -1;
    public static int curScreen = -1;
    public static int pendingScreen = -1;
    /**
     * Unused slots hold -1, which the static block sets. stackTop is the index of the top entry,
     * and -1 means the stack is empty. Only distinct ids take slots, because pushScreen reuses an
     * entry already present. A push beyond 15 slots throws ArrayIndexOutOfBoundsException.
     */
    private static int[] screenStack = new int[15];
    private static int stackTop = -1;
    private static final String[] saveKeys =
    { "xx", "yy" };
    /**
     * Cursor state in the layout written by initMenuState: two items for the save keys and six for
     * menuState.
     */
    private static byte[] saveFlags = new byte[3];
    private static final String[] menuItems =
    { "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa" };
    private static byte[] menuState = new byte[3];
    public static boolean deleting = false;
    public static boolean noArchiveFlag = false;
    public static int idleTicks = 0;
    /**
     * {_, x, y, w, h}. enterHelp and enterAbout copy its height, 275, into scrollLimit.
     */
    public static int[] buttonRect =
    { -1, 5, 5, 230, 275 };
    private static int scrollLimit;
    public static String[] listLines;
    /**
     * paintHelp and paintAbout recompute pageCount on each paint. The key handlers clamp pageIndex
     * against the value from the most recent paint.
     */
    public static int pageCount;
    public static int pageIndex = 0;
    public static Image dialogImage;
    private static final short[] tmpShorts = new short[2];
    /**
     * Each entry is a list of {_, x, y, w, h} rects, chosen through getButtonArea. paintDialog
     * uses a second rect as the spot for its indicator. The last entry is centred on y=160 because
     * it starts fontHeight above that line and is 2 * fontHeight tall.
     */
    private static int[][][] buttonAreas = new int[][][]
    {
            { { -1, 4, 276, 232, 44 }, { -1, 0, 246, 16, 16 } },
            { { -1, 0, 0, 240, 58 }, { -1, 224, 246, 16, 16 } },
            { { -1, 0, 262, 240, 58 }, { -1, 0, 246, 16, 16 } },
            { { -1, UiConstants.margin, 160 - UiConstants.fontHeight,
                    240 - 2 * UiConstants.margin, 2 * UiConstants.fontHeight } } };
    public static Image[] menuImages;
    /**
     * The position of each name becomes its index in menuImages, and column 0 of spriteRects
     * refers to that index.
     */
    public static String[] imageNames = new String[]
    { "mainMenu" };
    public static Image overlayImage = null;
    public static Image hintImage = null;
    public static Image frameImage = null;
    public static Image[] tileImages = null;
    public static int spriteLimit = 6;
    /**
     * Each row is {imageIndex, srcX, srcY, w, h, optional transform code}. Row 0 takes the full
     * 240x320 area of image 0.
     */
    public static short[][] spriteRects = new short[][]
    { { 0, 0, 0, 240, 320 } };
    /**
     * Indexed [sprite][frame][step]. Each step holds {rectIndex, offX, offY} triples. Both sprites
     * have a single step that draws rect 0 with no offset.
     */
    public static short[][][][] spriteFrames = new short[][][][]
    { { { { 0, 0, 0 } } }, { { { 0, 0, 0 } } } };

    /**
     * Runs once when the class loads: it empties the screen stack, builds frameRects and sets both
     * cursors to item 0 in input mode 0.
     */
    static
    {
        for (int i = screenStack.length - 1; i >= 0; --i)
        {
            screenStack[i] = -1;
        }

        buildFrameRects();
        initMenuState(saveFlags, saveKeys.length, 0);
        initMenuState(menuState, menuItems.length, 0);
    }

    // state layout: [0] cursor, [1] item count, [2] input mode
    private static void initMenuState(byte[] state,int n,int mode)
    {
        state[0] = 0;
        state[1] = (byte) n;
        state[2] = (byte) mode;
    }
    
    /**
     * Key 4 moves the cursor up and wraps to the last item, and key 8 moves it down and wraps to
     * 0. With six items, pressing up at item 0 gives -1, which becomes 5. Input modes 0 and 1
     * behave the same. The method returns -1 for the confirm mask 0x50000 and -2 for the back mask
     * 0x20000, or 0 for neither. Confirm is checked first, so it wins when both are pressed.
     */
    private static int pollMenuKeys(byte[] state)
    {
        int d = 0;
        if(((state[2]==0)&&KeyInput.isKeyPressed(4))||((state[2]==1)&&KeyInput.isKeyPressed(4)))
        {
            --state[0];
            state[0] = (byte)(state[0]<0?(state[1]-1):state[0]);
        }
        if(((state[2]==0)&&KeyInput.isKeyPressed(8))||((state[2]==1)&&KeyInput.isKeyPressed(8)))
        {
            ++state[0];
            state[0] = (byte)(state[0]>(state[1]-1)?0:state[0]);
        }
        if(KeyInput.isKeyPressed(0x50000))
        {
            d = -1;
        }
        else
        {
            if(KeyInput.isKeyPressed(0x20000))
            {
                d = -2;
            }
        }
        return d;
    }

    public static void loadMenuImages()
    {
        ensureMenuImages();
    }

    /**
     * Resolves every frame step in frameData into screen rects. Each triple {partRow, offX, offY}
     * looks up a part row by its index in animData.
     */
    private static void buildFrameRects()
    {
        frameRects = new Hashtable();
        Hashtable partRows = new Hashtable();
        for (int i = 0; i < animData.length; ++i)
        {
            if (animData[i][0] < 0)
            {
                partRows.put(String.valueOf(i), animData[i]);
            }
        }
        // Without any part row no lookup can succeed, so frameRects stays empty.
        if (partRows.size() == 0)
        {
            return;
        }
        for (int i = 0; i < frameData.length; i++)
        {
            for (int j = 0; j < frameData[i].length; j++)
            {
                for (int k = 0; k < frameData[i][j].length; k++)
                {
                    Vector rects = new Vector();
                    // A step with fewer than three values is still read as one part, keyed by its
                    // first value.
                    int partCount = frameData[i][j][k].length / 3;
                    if (partCount == 0)
                    {
                        partCount = 1;
                    }
                    for (int t = 0; t < partCount; ++t)
                    {
                        short[] row = (short[]) partRows
                                .get(String
                                        .valueOf(frameData[i][j][k][t * 3]));
                        // Parts whose row index does not name a part row are dropped without an
                        // error.
                        if (row == null)
                        {
                            continue;
                        }
                        short id = row[0];
                        short w = row[4];
                        short h = row[5];

                        short offX = frameData[i][j][k][t * 3 + 1];
                        short offY = frameData[i][j][k][t * 3 + 2];

                        // Centres the part on the screen centre plus its offset. For offX=10 and
                        // w=40, x is 10 - 20 + 120 = 110.
                        rects.addElement(new int[]
                        { id, offX - (w >> 1) + 240 / 2, offY - (h >> 1) + 320 / 2, w,
                                h });
                    }
                    // A step with no resolved parts gets no entry, so looking it up in frameRects
                    // returns null.
                    if (rects.size() == 0)
                    {
                        continue;
                    }
                    int[][] partRects = new int[rects.size()][5];
                    int l = 0;
                    while (l < partRects.length)
                    {
                        partRects[l] = (int[]) rects.elementAt(l);
                        ++l;
                    }
                    frameRects.put(
                            String.valueOf((i << 16) | (j << 8) | k), partRects);
                }
            }
        }
    }

    /**
     * Returns the point of rect {_, x, y, w, h} that matches a Graphics anchor. HCENTER | BASELINE
     * uses the vertical centre shifted by baselineOffset. Any other anchor yields {0,0}.
     */
    private static int[] computeAnchor(int[] rect, int anchor)
    {
        int[] point = new int[2];
        switch (anchor)
        {
        // For rect {_, 10, 20, 100, 40} this case gives (60, 40).
        case Graphics.HCENTER | Graphics.VCENTER:
            point[0] = rect[1] + (rect[3] >> 1);
            point[1] = rect[2] + (rect[4] >> 1);
            break;
        case Graphics.HCENTER | Graphics.TOP:
            point[0] = rect[1] + (rect[3] >> 1);
            point[1] = rect[2];
            break;
        case Graphics.LEFT | Graphics.VCENTER:
            point[0] = rect[1];
            point[1] = rect[2] + (rect[4] >> 1);
            break;
        case Graphics.LEFT | Graphics.TOP:
            point[0] = rect[1];
            point[1] = rect[2];
            break;
        case Graphics.RIGHT | Graphics.VCENTER:
            point[0] = rect[1] + rect[3];
            point[1] = rect[2] + (rect[4] >> 1);
            break;
        case Graphics.RIGHT | Graphics.TOP:
            point[0] = rect[1] + rect[3];
            point[1] = rect[2];
            break;
        case Graphics.HCENTER | Graphics.BOTTOM:
            point[0] = rect[1] + (rect[3] >> 1);
            point[1] = rect[2] + rect[4];
            break;
        case Graphics.HCENTER | Graphics.BASELINE:
            point[0] = rect[1] + (rect[3] >> 1);
            point[1] = rect[2] + (rect[4] >> 1) + UiConstants.baselineOffset;
            break;
        case Graphics.LEFT | Graphics.BOTTOM:
            point[0] = rect[1];
            point[1] = rect[2] + rect[4];
            break;
        case Graphics.RIGHT | Graphics.BOTTOM:
            point[0] = rect[1] + rect[3];
            point[1] = rect[2] + rect[4];
            break;
        }
        return point;
    }

    /**
     * Breaks text into lines at each '|' and wherever the running pixel width would pass rect[3].
     * It draws each line anchored inside a row of height fontHeight + 2 that starts at the current
     * lineY. It returns the y just below the last line drawn, or 0 if nothing was drawn.
     */
    public final static int drawWrappedText(Graphics g, String text,
            int dy, int[] rect, int alignment)
    {
        String line = null;
        int w = 0;
        int x = rect[1];
        int lineY = rect[2];
        int width = rect[3];
        int bottom = 0;
        int lineGap = 2;
        int lineStart = 0;
        for (int i = 0; i < text.length(); i++)
        {
            // The width of a '|' is added too, but the next branch resets w to 0 at once, so the
            // marker takes no space.
            w = w + g.getFont().charWidth(text.charAt(i));
            if (text.charAt(i) == '|')
            {
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                w = 0;
            }
            else if (w > width)
            {
                // Steps back so the character that overflowed is read again by the loop's i++ and
                // starts the next line.
                i--;
                line = text.substring(lineStart, i + 1);
                w = 0;
                lineStart = i + 1;
            }
            else if (i == text.length() - 1)
            {
                line = text.substring(lineStart, i + 1);
                w = 0;
            }
            if (line != null)
            {
                // The clip limits drawing to the rect and is reset to the full screen after each
                // line.
                g.setClip(rect[1], rect[2],
                        rect[3], rect[4]);
                int[] point = computeAnchor(new int[]
                { -1, x, lineY,
                        rect[3], UiConstants.fontHeight + lineGap }, alignment);
                g.drawString(line, point[0], point[1] + dy,
                        alignment);
                // Lines are spaced fontHeight + 2 apart; dy shifts every line but not the clip.
                lineY = lineY + UiConstants.fontHeight + lineGap;
                bottom = lineY;
                line = null;
                g.setClip(0, 0, 240, 320);
            }
        }
        return bottom;
    }

    public static void redrawCurrent()
    {
        updateScreen(curScreen);
    }

    /**
     * Screens are painted from the bottom of the stack up, so the top screen's drawing lands over
     * the screens beneath it.
     */
    public static void paintStack(Graphics g)
    {
        for (int i = 0; i <= stackTop; i++)
        {
            paintScreen(g, screenStack[i]);
        }
    }

    /**
     * If s is already on the stack, the stack is cut back to that entry and every screen above it
     * is dropped. For stack [0, 3], pushing 0 leaves [0] with curScreen 0 and prevScreen -1.
     * Otherwise s goes on top and the old curScreen becomes prevScreen. In both cases
     * onScreenEnter runs for the resulting screen.
     */
    public static void pushScreen(int s)
    {
        boolean isNewScreen = true;

        for (int i = 0; i <= stackTop; i++)
        {
            if (screenStack[i] != s)
            {
                continue;
            }

            isNewScreen = false;
            stackTop = i;
            curScreen = screenStack[stackTop];

            if (stackTop > 0)
            {
                prevScreen = screenStack[stackTop - 1];
            }
            else
                prevScreen = -1;

            break;
        }

        if (isNewScreen)
        {
            prevScreen = curScreen;
            curScreen = s;
            screenStack[++stackTop] = curScreen;
        }

        onScreenEnter(curScreen);
    }

    /**
     * Does not call onScreenEnter. Callers that pop and then push land on an empty stack first.
     * From [0], pop and then push 3 gives [3] with prevScreen -1.
     */
    public static void popScreen()
    {
        --stackTop;
        if (stackTop >= 0)
        {
            curScreen = screenStack[stackTop];

            if (stackTop > 0)
                prevScreen = screenStack[stackTop - 1];
            else
                prevScreen = -1;
        }
        else
        {
            curScreen = -1;
            // Keeps repeated pops on an empty stack from driving stackTop below -1.
            if (stackTop < -1)
                stackTop = -1;
        }
    }

    /**
     * Runs each time screen 0 is entered, and clears pending keys so the key that opened the menu
     * does not act on it.
     */
    private static final void resetGame()
    {
        resetLevel();
        MainMenu.idleTicks = 0;
        KeyInput.clearKeys();
    }

    /**
     * Handles three modes in priority order: the delete-confirmation prompt, then the no-save
     * notice, then normal menu navigation. Each modal branch returns, so the cursor cannot move
     * while a prompt is showing.
     */
    private static final void handleMainKeys()
    {
        if (deleting)
        {
            // Confirm wipes the saves and starts level 0 with frameDelay 70. Back only closes the
            // prompt.
            if (KeyInput.isKeyPressed(0x50000))
            {
                deleteSaves();
                GameState.currentLevel = 0;
                popScreen();
                GameState.startLevel(0);
                GameState.frameDelay = 70;
                MainMenu.deleting = false;
            }
            else
            {
                if (KeyInput.isKeyPressed(0x20000))
                {
                    MainMenu.deleting = false;
                }
            }
            return;
        }
        if (noArchiveFlag)
        {
            // Any key dismisses the notice and moves GameState to state 2.
            if (KeyInput.anyKeyPressed())
            {
                MainMenu.noArchiveFlag = false;
                GameState.setState((byte) 2);
            }
            return;
        }
        switch (pollMenuKeys(menuState))
        {
        case -1:
            switch (menuState[0])
            {
            case 0:
                // When the guard is enabled and guardBlocks() returns true, the choice does
                // nothing and no state changes.
                if ((GameState.guardEnabled) && (GameState.guardBlocks()))
                {
                    return;
                }
                // An existing save needs confirmation before a new game, because confirming
                // deletes it.
                if (GameState.hasSave())
                {
                    deleting = true;
                }
                else
                {
                    GameState.currentLevel = 0;
                    MainMenu.popScreen();
                    GameState.startLevel(0);
                    GameState.frameDelay = 70;
                }
                break;
            case 1:
                if ((GameState.guardEnabled) && (GameState.guardBlocks()))
                {
                    return;
                }
                if (!GameState.hasSave())
                {
                    noArchiveFlag = true;
                }
                else
                {
                    GameState.loadSave();
                    MainMenu.popScreen();
                    GameState.startLevel(GameState.currentLevel);
                    GameState.frameDelay = 70;
                }
                break;
            case 2:
                // With leavingApp set, paintMainMenu draws nothing. Errors from the sleep or from
                // platformRequest are ignored.
                GameState.leavingApp = true;
                try
                {
                    Thread.sleep(200);
                    CMIDlet.instance
                            .platformRequest(GameState.moreGamesUrl);
                } catch (Exception e)
                {
                }
                break;
            case 3:
                // Popping first means help or about is pushed onto an empty stack, so it is the
                // only screen painted.
                MainMenu.popScreen();
                MainMenu.pushScreen(3);
                break;
            case 4:
                MainMenu.popScreen();
                MainMenu.pushScreen(4);
                break;
            case 5:
                GameState.setState((byte) 15);
                break;
            }
            break;
        case -2:
            break;
        }
    }

    /**
     * Each deleteSave call swallows its own errors, so all five stores are tried even when some
     * are missing.
     */
    private static void deleteSaves()
    {
        try
        {
            deleteSave("gedoulevel");
            deleteSave("RMS_GAME");
            deleteSave("RMS_CONFIG_test");
            deleteSave("RMS_PASS_GAME");
            deleteSave("RMS_JOIN");
        } catch (Exception e)
        {
        }
    }

    public static void deleteSave(String name)
    {
        RecordStore store = null;
        try
        {
            // Passing false means a missing store raises RecordStoreNotFoundException, which is
            // caught, so no store is created.
            store = RecordStore.openRecordStore(name, false);
            if (store != null)
            {
                // MIDP refuses to delete a store that is still open, so the store is closed before
                // deleteRecordStore is called.
                store.closeRecordStore();
                store = null;
                RecordStore.deleteRecordStore(name);
            }
        } catch (Exception e)
        {
        }
    }

    private static final void paintMainMenu(Graphics g)
    {
        if (GameState.leavingApp)
        {
            return;
        }
        // Sprite 0 is rect 0 centred at (120, 160), which covers the whole screen.
        drawSpriteFrame(g, 0, 0, 0, 120,160);
        // Item 2 is drawn in red and every other item in black.
        if (menuState[0] == 2)
        {
            g.setColor(255, 0, 0);
        }
        else
        {
            g.setColor(0, 0, 0);
        }
        g.setFont(UiConstants.menuFont);
        g.drawString(menuItems[menuState[0]], 120, 320 - 30, Graphics.HCENTER | Graphics.BOTTOM);
        if (deleting)
        {
            // Both prompts paint background 0 over the menu and draw white text on it.
            GameState.drawBackground(g, 0);
            g.setColor(16777215);
            g.drawString("\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863\uff1f", 120,
                    160, Graphics.HCENTER | Graphics.BASELINE);
            g.drawString("\u662f", 2, 320 - 2, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u5426", 240 - 2, 320 - 2, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }
        if (MainMenu.noArchiveFlag)
        {
            GameState.drawBackground(g, 0);
            g.setColor(16777215);
            g.drawString("\u6ca1\u6709\u5b58\u6863\uff1f", 120, 160,
                    Graphics.HCENTER | Graphics.BASELINE);
            g.drawString("\u8fd4\u56de", 240 - 2, 320 - 2, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }
    }

    public final static void enterHelp()
    {
        KeyInput.clearKeys();
        // listLines is split to fit 210 px of textFont, and paintHelp needs it set before it runs.
        scrollLimit = buttonRect[4];
        listLines = DrawUtil.splitLines(GameState.helpText[0],
                UiConstants.textFont, 210);
    }

    public final static void handleHelpKeys()
    {
        // Back returns to screen 0, and that push runs resetGame. The page keys below are still
        // checked in the same tick.
        if (KeyInput.isKeyPressed(0x20000))
        {
            MainMenu.popScreen();
            MainMenu.pushScreen(0);
            listLines = null;
            pageIndex = 0;
        }
        if (KeyInput.isKeyPressed(8))
        {
            if (pageIndex < pageCount - 1)
            {
                pageIndex = pageIndex + 1;
            }
        }
        else
        {
            if (KeyInput.isKeyPressed(4))
            {
                if (pageIndex > 0)
                {
                    pageIndex = pageIndex - 1;
                }
            }
        }
    }

    private static final void paintHelp(Graphics g)
    {
        GameState.drawBackground(g, 0);
        int line_count = 8;
        // Counts pages of 8 lines each. For 17 lines, 16 / 8 + 1 gives 3 pages. An empty list
        // still gives 1 page, because -1 / 8 truncates to 0.
        pageCount = (listLines.length - 1) / line_count + 1;
        if ((pageIndex >= pageCount) || (pageIndex < 0))
        {
            // Wraps an out-of-range page back into range. With 3 pages, -1 becomes 2 and 3 becomes
            // 0.
            pageIndex = (pageIndex + pageCount) % pageCount;
        }

        int start = pageIndex * line_count;
        for (int i = 0; i < line_count; i++)
        {
            if (start + i >= listLines.length)
            {
                break;
            }
            // Line i is bottom-anchored at y = 60 + (fontHeight + 3) * i, centred on x=120.
            DrawUtil.drawColorString(g, listLines[start + i], 240 / 2,
                    60 + (UiConstants.fontHeight + 3) * i, Graphics.HCENTER | Graphics.BOTTOM,
                    16777215, -1);
        }
        // The arrows appear only when a previous page or a next page exists.
        if (pageIndex != 0)
        {
            DrawUtil.drawColorString(g, "<<", 240 / 2 - 15, 320 - 25,
                    Graphics.HCENTER | Graphics.TOP, 16777215, -1);
        }
        if (pageIndex != pageCount - 1)
        {
            DrawUtil.drawColorString(g, ">>", 240 / 2 + 15, 320 - 25,
                    Graphics.HCENTER | Graphics.TOP, 16777215, -1);
        }
        g.drawString("\u8fd4\u56de", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private final static void enterAbout()
    {
        KeyInput.clearKeys();
        // Fills listLines in the same way as enterHelp, using the about text.
        scrollLimit = buttonRect[4];
        listLines = DrawUtil.splitLines(GameState.aboutText[0],
                UiConstants.textFont, 210);
    }

    private final static void handleAboutKeys()
    {
        if (KeyInput.isKeyPressed(0x20000))
        {
            MainMenu.popScreen();
            MainMenu.pushScreen(0);
            listLines = null;
            pageIndex = 0;
        }
        if (KeyInput.isKeyPressed(8))
        {
            if (pageIndex < pageCount - 1)
            {
                pageIndex = pageIndex + 1;
            }
        }
        else
        {
            if (KeyInput.isKeyPressed(4))
            {
                if (pageIndex > 0)
                {
                    pageIndex = pageIndex - 1;
                }
            }
        }
    }

    /**
     * Same paging as paintHelp, but it draws no background.
     */
    private static final void paintAbout(Graphics g)
    {
        int line_count = 8;
        // The page count and wrap rules are the same as in paintHelp. For example, 9 lines give 2
        // pages.
        pageCount = (listLines.length - 1) / line_count + 1;
        if ((pageIndex >= pageCount) || (pageIndex < 0))
        {
            pageIndex = (pageIndex + pageCount) % pageCount;
        }
        int start = pageIndex * line_count;
        for (int i = 0; i < line_count; i++)
        {
            if (start + i >= listLines.length)
            {
                break;
            }
            DrawUtil.drawColorString(g, listLines[start + i], 240 / 2,
                    60 + (UiConstants.fontHeight + 3) * i, Graphics.HCENTER | Graphics.BOTTOM,
                    16777215, -1);
        }
        if (pageIndex != 0)
        {
            DrawUtil.drawColorString(g, "<<", 240 / 2 - 15, 320 - 25,
                    Graphics.HCENTER | Graphics.TOP, 16777215, -1);
        }
        if (pageIndex != pageCount - 1)
        {
            DrawUtil.drawColorString(g, ">>", 240 / 2 + 15, 320 - 25,
                    Graphics.HCENTER | Graphics.TOP, 16777215, -1);
        }
        g.drawString("\u8fd4\u56de", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * The areaId must be one that getButtonArea maps, or area is null. The graphics colour is
     * saved on entry and restored on exit.
     */
    public static final void paintDialog(Graphics g, int areaId,
            Panel panel, int frame, boolean paramBoolean)
    {
        int color = g.getColor();
        int[][] area = getButtonArea(areaId);
        // The dialog image is loaded on first use. If loading fails, it stays null and the load is
        // tried again on the next call.
        if (dialogImage == null)
            try
            {
                dialogImage = DrawUtil.loadImage("dlg", false);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        if (dialogImage != null)
        {
            // The image is aligned to the bottom-left corner of the screen.
            g.drawImage(dialogImage, 0, 320 - dialogImage
                    .getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (area.length > 1)
        {
            // The indicator is placed at the centre of the second rect, moved down by
            // baselineOffset.
            int[] point = computeAnchor(area[1],
                    Graphics.HCENTER | Graphics.BASELINE);

            GameState.drawIndicator(g, (byte) 1, frame, point[0],
                     point[1]);
        }
        g.setColor(color);
    }

    /**
     * Ids 327680 to 327683, which are 0x50000 to 0x50003, select entries 0 to 3. Any other id
     * returns null.
     */
    public final static int[][] getButtonArea(int id)
    {
        switch (id)
        {
        case 327680:
            return buttonAreas[0];
        case 327681:
            return buttonAreas[1];
        case 327682:
            return buttonAreas[2];
        case 327683:
            return buttonAreas[3];
        }
        return null;
    }

    /**
     * Prepares a screen each time pushScreen lands on it. Ids outside 0 to 4 need no setup.
     */
    private static void onScreenEnter(int s)
    {
        switch (s)
        {
        case 0:
            resetGame();
            break;
        case 1:
            enterRanking();
            break;
        case 2:
            noOp();
            break;
        case 3:
            enterHelp();
            break;
        case 4:
            enterAbout();
            break;
        }
    }

    /**
     * Screen 5 has no handler and moves GameState to state 17. Ids that match no case do nothing.
     */
    private static void updateScreen(int s)
    {
        switch (s)
        {
        case 0:
            handleMainKeys();
            break;
        case 1:
            handleRankingKeys();
            break;
        case 2:
            handleSettingsKeys();
            break;
        case 3:
            handleHelpKeys();
            break;
        case 4:
            handleAboutKeys();
            break;
        case 5:
            GameState.setState((byte) 17);
            break;
        }
    }

    /**
     * Draws the help layout whatever curScreen is, so listLines must already be set by enterHelp.
     */
    public static void paint(Graphics g)
    {
        paintHelp(g);
    }

    private static void paintScreen(Graphics g, int s)
    {
        switch (s)
        {
        case 0:
            paintMainMenu(g);
            break;
        case 1:
            paintRanking(g);
            break;
        case 2:
            paintSettings(g);
            break;
        case 3:
            paintHelp(g);
            break;
        case 4:
            paintAbout(g);
            break;
        }
    }

    public final static void enterRanking()
    {
        GameState.loadRanking();
        // The list is sized from the rankData that loadRanking has just loaded.
        GameState.ranking = new RankingList(GameState.rankData.length, 10);
        GameState.digitImage = DrawUtil.loadImage("shizi", true);
        GameState.fontImage = DrawUtil.loadImage("font", true);
    }

    private static final void handleRankingKeys()
    {
        if (KeyInput.isKeyPressed(0x20000))
        {
            MainMenu.popScreen();
            MainMenu.pushScreen(0);
        }
    }

    private static final void paintRanking(Graphics g)
    {
        // Both fills use the colour already set on g.
        g.fillRect(0,0,160,240);
        g.fillRect(160,0,160,240);
        // Sprite 1 is clipped to the top-left quarter of the screen, with its centre at the
        // quarter's corner (120, 160).
        g.setClip(0,0,240 / 2,320 / 2);
        drawSpriteFrame(g, 1,0,0,240 / 2,320 / 2);
        g.setClip(0, 0, 240, 320);
        DrawUtil.fillAlphaRect(g, 0,0, 240, 320, 1711276032);
        if (GameState.rankData.length != 0)
        {
            // Rows are indexed into rankData, so the count must not be larger than
            // rankData.length.
            byte n = GameState.ranking.count();
            int i;
            for (i = 0; i < n; i++)
            {
                g.setColor(16777215);
                // Anchor 0 acts as TOP | LEFT in MIDP. Rows are 20 px apart, starting at y=42,
                // with names at x=70 and scores at x=150.
                g.drawString(new StringBuffer().append("\u7b2c")
                        .append(i + 1).append("\u540d").toString(),
                        30, 42 + i * 20, 0);
                GameState.drawRankName(g, GameState.rankData[i][1], new int[]
                { 0, 70, 46 + i * 20, 55, 12 }, 0);
                DrawUtil.drawNumber(g, GameState.digitImage,
                        GameState.rankData[i][2],
                        new int[]
                        { 0, 150, 46 + i * 20, 55, 12 }, 8, 10);
                g.setClip(0, 0, 240, 320);
            }
        }
        else
        {
            g.setColor(16777215);
            g.drawString(
                    "\u6ca1\u6709\u4efb\u4f55\u8bb0\u5f55\u5feb\u73a9\u6e38\u620f\u7559\u4e0b\u7684\u8bb0\u5f55", 240 / 2,
                    320 / 2, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawString("\u8fd4\u56de", 240 - 36, 320 - 30, 0);
    }

    public final static void noOp()
    {
    }

    /**
     * Back saves the configuration before returning to screen 0. Each press of any of the three
     * other keys flips hardMode.
     */
    private final static void handleSettingsKeys()
    {
        if (KeyInput.isKeyPressed(0x20000))
        {
            GameState.saveConfig();
            MainMenu.popScreen();
            MainMenu.pushScreen(0);
        }
        else if ((KeyInput.isKeyPressed(0x10000)) || (KeyInput.isKeyPressed(0x40000)) || (KeyInput.isKeyPressed(512)))
        {
            GameState.hardMode = !GameState.hardMode;
        }
    }

    private final static void paintSettings(Graphics g)
    {
        GameState.drawBackground(g, 0);
        DrawUtil.fillAlphaRect(g, 0, 0, 240, 320, 1711276032);
        g.setColor(10987431);
        // Only the later colour, white, is in effect for the text below.
        g.setColor(16777215);
        if (GameState.hardMode)
        {
            g.drawString("\u96be\u5ea6\uff1a\u56f0\u96be", 240 / 2, 320 / 2 + 20,
                    Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.drawString("\u96be\u5ea6\uff1a\u5bb9\u6613", 240 / 2, 320 / 2 + 20,
                    Graphics.HCENTER | Graphics.TOP);
        }
        g.drawString("\u8fd4\u56de", 240 - 36, 320 - 30, 0);
    }

    /**
     * Loads the images only when menuImages is null. Each name in imageNames gives the image at
     * the same index.
     */
    public static void ensureMenuImages()
    {
        if (menuImages == null)
        {
            menuImages = new Image[imageNames.length];
            for (int i = 0; i < menuImages.length; ++i)
            {
                menuImages[i] =  DrawUtil.loadImage(imageNames[i],true);
            }
        }
    }

    /**
     * Setting menuImages to null makes the next ensureMenuImages load every image again.
     */
    public static void freeMenuImages()
    {
        if (menuImages != null)
        {
            for (int i = 0; i < menuImages.length; ++i)
            {
                if (menuImages[i] != null)
                {
                    menuImages[i] = null;
                }
            }
            menuImages = null;
        }
    }

    public static void resetLevel()
    {
    }

    /**
     * Draws every part of one step. Each source region is centred on (dstX + offX, dstY + offY),
     * so rect 0 (240x320) at (120, 160) lands at (0, 0). The return value is the next step,
     * wrapping to 0 after the last step of the frame.
     */
    public static int drawSpriteFrame(Graphics g, int spriteId, int frameIndex,
            int step, int dstX, int dstY)
    {
        int frameCount = spriteFrames[spriteId][frameIndex].length;

        // A step with fewer than three values is drawn as a single part.
        int partCount = spriteFrames[spriteId][frameIndex][step].length
                / 3;
        if (partCount == 0)
        {
            partCount = 1;
        }
        for (int partIndex = 0; partIndex < partCount; partIndex++)
        {
            int offX;
            int offY;

            // A one-value step holds only a rect index and is drawn with no offset.
            if (spriteFrames[spriteId][frameIndex][step].length == 1)
            {
                offX = 0;
                offY = 0;
            }
            else
            {
                offX = spriteFrames[spriteId][frameIndex][step][partIndex * 3 + 1];
                offY = spriteFrames[spriteId][frameIndex][step][partIndex * 3 + 2];
            }
            short flip = 0;
            int rectIndex = spriteFrames[spriteId][frameIndex][step][partIndex * 3];
            // A sixth value in the rect row is the transform code that drawImagePart maps.
            if (spriteRects[rectIndex].length > 5)
            {
                flip = spriteRects[rectIndex][5];
            }
            drawImagePart(
                    g,
                    menuImages[spriteRects[rectIndex][0]],
                    spriteRects[rectIndex][1],
                    spriteRects[rectIndex][2],
                    spriteRects[rectIndex][3],
                    spriteRects[rectIndex][4],
                    dstX + offX - spriteRects[rectIndex][3]
                            / 2,
                    dstY + offY - spriteRects[rectIndex][4]
                            / 2, Graphics.TOP | Graphics.LEFT, flip);
        }
        if (step >= frameCount - 1)
            step = 0;
        else
            step++;
        return step;
    }

    public static void drawImagePart(Graphics g, Image src, int srcX, int srcY,
            int width, int height, int desX, int desY, int anchor, int trans)
    {
        // Maps codes 0 to 5 to Sprite transforms. Other values pass through unchanged.
        switch (trans)
        {
        case 0:
            trans = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
            break;
        case 1:
            trans = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
            break;
        case 2:
            trans = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
            break;
        case 3:
            trans = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
            break;
        case 4:
            trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
            break;
        case 5:
            trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
        }
        // A negative source origin is moved to 0 without reducing the size. Width and height are
        // then cut at the image edge. For example, srcX=200 with width 60 on a 240-wide image
        // becomes width 40.
        if (srcX < 0)
            srcX = 0;
        if (srcY < 0)
            srcY = 0;
        if (srcX + width > src.getWidth())
            width -= ((srcX + width) - src.getWidth());
        if (srcY + height > src.getHeight())
            height -= ((srcY + height) - src.getHeight());
        g.drawRegion(src, srcX, srcY, width, height, trans, desX, desY, anchor);
    }
}

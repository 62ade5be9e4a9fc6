/*
 * Drives the running game through the main menu by key presses and checks what it paints, which
 * stores it leaves and which state it reaches. Each test starts at the main menu through menu()
 * and shares one emulated phone with the other tests. Each test writes or deletes the record
 * stores it depends on, because stores persist from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The main menu: the game run from CMIDlet and played with the keys.
 */
public class MenuTest extends Phone
{
    /**
     * After New game is confirmed, only RMS_GAME of these should exist.
     */
    private static final String[] STORES =
    { "gedoulevel", "RMS_GAME", "RMS_CONFIG_test", "RMS_PASS_GAME", "RMS_JOIN" };

    @Before
    public void toMenu() throws Exception
    {
        menu();
    }

    @Test
    public void startsOnTheMenuWithTheSelectedLabel() throws Exception
    {
        // Screen 0 is the main menu list.
        assertEquals(0, MainMenu.curScreen);
        moveTo(0);
        Image img = screen();
        // The whole 240x100 top band shows the menu picture's colour.
        assertEquals("menu image", 240 * 100, count(img, 0, 0, 240, 100, 0xd8e0e8));
        // The selected item's label is drawn black in the band from y 260 to 290.
        assertTrue("black label", count(img, 0, 260, 240, 30, 0x000000) > 20);
    }

    @Test
    public void upAndDownWrapAndItemTwoIsRed() throws Exception
    {
        moveTo(0);
        // Up from the first item wraps to the last, item 5, and down from item 5 wraps back to 0.
        press(UP);
        waitFor(() -> cursor() == 5);
        press(DOWN);
        waitFor(() -> cursor() == 0);
        moveTo(2);
        // Item 2's label is red when it is selected.
        assertTrue(count(screen(), 0, 260, 240, 30, 0xff0000) > 20);
    }

    @Test
    public void newGameWithoutSaveStartsLevelOne() throws Exception
    {
        MainMenu.deleteSave("RMS_GAME");
        // A stale level must be reset to 0 by New game when there is no save.
        GameState.currentLevel = 5;
        select(0);
        waitFor(() -> GameState.state == 17);
        assertEquals(0, GameState.currentLevel);
        assertTrue(exists("RMS_GAME"));
    }

    @Test
    public void newGameOverASaveAsksThenDeletesTheStores() throws Exception
    {
        for (String store : STORES)
        {
            // One record in each store makes a save exist, so the prompt opens.
            writeRecords(store, new int[][] { { 3 } });
        }
        select(0);
        waitFor(() -> MainMenu.deleting);
        // The prompt's text is in the band from y 140 to 170.
        assertTrue("prompt", inked(screen(), 0, 140, 240, 30, 0) > 20);
        // Had the select that opened the prompt counted in a second update, it would confirm.
        press(RIGHT_SOFT);
        waitFor(() -> !MainMenu.deleting);
        // Declining returns to the menu and deletes nothing.
        assertEquals(2, GameState.state);
        assertTrue(exists("RMS_PASS_GAME"));

        // Opens the prompt again and confirms it with select.
        press(FIRE);
        waitFor(() -> MainMenu.deleting);
        press(FIRE);
        waitFor(() -> GameState.state == 17);
        for (String store : STORES)
        {
            // Only RMS_GAME remains, written anew by startLevel for level 0.
            assertEquals(store, store.equals("RMS_GAME"), exists(store));
        }
        GameState.loadSave();
        assertEquals(0, GameState.currentLevel);
    }

    @Test
    public void continueWithoutSaveShowsAPromptThatTakesTheNextKey() throws Exception
    {
        MainMenu.deleteSave("RMS_GAME");
        select(1);
        waitFor(() -> MainMenu.noArchiveFlag);
        assertTrue("prompt", inked(screen(), 0, 140, 240, 30, 0) > 20);
        // '1' has no bit of its own, yet it still counts as a key and closes the prompt.
        press('1');
        waitFor(() -> !MainMenu.noArchiveFlag);

        press(FIRE);
        waitFor(() -> MainMenu.noArchiveFlag);
        press(DOWN);
        waitFor(() -> !MainMenu.noArchiveFlag);
        assertEquals(2, GameState.state);
        // The prompt used up the down press, so the cursor stays on Continue.
        assertEquals("the prompt took the key", 1, cursor());
    }

    @Test
    public void levelReturnsToTheMenuWhereContinueResumesIt() throws Exception
    {
        // A save at level 6 makes Continue resume there.
        writeRecords("RMS_GAME", new int[][] { { 6 } });
        select(1);
        waitFor(() -> GameState.state == 17);
        assertEquals(6, GameState.currentLevel);
        // startLevel has freed the menu images.
        assertNull(MainMenu.menuImages);
        assertTrue("level number", inked(screen(), 0, 140, 240, 30, 0) > 10);

        press(RIGHT_SOFT);
        waitFor(() -> GameState.state == 2 && MainMenu.curScreen == 0);
        assertNotNull(MainMenu.menuImages[0]);
        // The cursor is still on Continue, so select resumes level 6 again.
        press(FIRE);
        waitFor(() -> GameState.state == 17);
        assertEquals(6, GameState.currentLevel);

        menu();
        // Pushing screen 5 directly, as the game would between paints, also enters a level.
        open(5);
        waitFor(() -> GameState.state == 17);
    }

    @Test
    public void moreGamesRequestsTheUrlAndNoGameStarts() throws Exception
    {
        MainMenu.deleteSave("RMS_GAME");
        try
        {
            select(2);
            // The url appears in the phone's log once the menu asks for it.
            waitFor(() -> LOG.toString().contains(GameState.moreGamesUrl));
            // The whole screen stays black, because the menu paints nothing while leaving.
            assertEquals("the menu stops drawing", 240 * 320, count(screen(), 0, 0, 240, 320, 0));
            moveTo(0);
            // While the guard blocks, neither New game nor Continue starts a level or opens a
            // prompt.
            pressAndWait(FIRE);
            moveTo(1);
            pressAndWait(FIRE);
            assertEquals(2, GameState.state);
            assertFalse(MainMenu.noArchiveFlag);
        } finally
        {
            // Clears the guard so that later tests can start games.
            GameState.leavingApp = false;
        }
    }

    @Test
    public void helpTurnsPagesWithArrowsWhereThereIsAPage() throws Exception
    {
        select(3);
        waitFor(() -> MainMenu.curScreen == 3 && MainMenu.listLines != null);
        // The help text wraps to nine lines, which fill two pages.
        assertEquals(9, MainMenu.listLines.length);
        // On the first page only the forward arrow shows.
        assertArrows(false, true);
        press(DOWN);
        waitFor(() -> MainMenu.pageIndex == 1);
        assertArrows(true, false);
        // Down on the last page is ignored.
        pressAndWait(DOWN);
        assertEquals("stays on the last page", 1, MainMenu.pageIndex);
        press(UP);
        waitFor(() -> MainMenu.pageIndex == 0);
        press(RIGHT_SOFT);
        waitFor(() -> MainMenu.curScreen == 0);
    }

    @Test
    public void aboutShowsItsOnePage() throws Exception
    {
        select(4);
        waitFor(() -> MainMenu.curScreen == 4 && MainMenu.listLines != null);
        assertTrue("text", inked(screen(), 0, 60, 240, 50, 0) > 20);
        // A single page shows neither arrow.
        assertArrows(false, false);
        press(RIGHT_SOFT);
        waitFor(() -> MainMenu.curScreen == 0);
    }

    @Test
    public void exitEndsTheMidletAndItsLoop() throws Exception
    {
        LOG.clear();
        // The loop thread has returned after state 15, and the phone logged notifyDestroyed.
        assertFalse(exit().isAlive());
        assertTrue(LOG.contains("notifyDestroyed"));
    }

    private static void assertArrows(boolean back, boolean forward)
    {
        Image img = screen();
        // The page arrows sit in the bottom bar: back at x 95 and forward at x 125.
        assertEquals("<<", back, inked(img, 95, 295, 20, 16, 0) > 0);
        assertEquals(">>", forward, inked(img, 125, 295, 20, 16, 0) > 0);
    }
}

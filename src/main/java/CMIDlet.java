import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the phone creates this MIDlet and calls startApp, which on the first start shows the
 * game canvas full screen and starts the game at the main menu (state 2).
 */
public class CMIDlet extends MIDlet
{
    public static CMIDlet instance;
    private GameState game;

    public void startApp()
    {
        instance = this;
        // startApp runs again after every resume; the null check keeps a second canvas and a
        // second game loop from being made.
        if (game == null)
        {
            game = new GameState();
            game.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(game);
            GameState.setState((byte) 2);
            new Thread(game).start();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }
}

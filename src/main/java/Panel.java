/**
 * The panel handed to MainMenu.paintDialog; the dialog draws none of it, so it has no member.
 */
public class Panel
{
}

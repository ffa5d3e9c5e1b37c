package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Shared commands.
 */
public final class Commands
{
    /** Generic OK command */
    public static final Command okCommand = new Command( Strings.get( 19 ), Command.OK, 1 );

    /** Generic Back command. */
    public static final Command backCommand = new Command( Strings.get( 18 ), Command.BACK, 0 );

    private Commands()
    {
    }
}

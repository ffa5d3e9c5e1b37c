package unnamed;

/**
 * Worker thread that loads the settings and refreshes the item list.
 */
final class StartupThread extends Thread
{
    private final ItemListScreen owner;

    StartupThread( final ItemListScreen owner )
    {
        this.owner = owner;
    }

    public void run()
    {
        final SettingsStore2 settings = SettingsStore2.getInstance();

        try
        {
            if ( settings.isAvailable() )
            {
                settings.post( owner );
                settings.applySettings( owner );
            }
            else
            {
                ItemListScreen.refreshItems( owner );
            }
        }
        catch ( Exception e )
        {
            // On error, fall back to refreshing the items
            ItemListScreen.refreshItems( owner );
        }

        ItemListScreen.updateCommandsFor( owner );
    }
}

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
        final PromotionManager promotions = PromotionManager.getInstance();

        try
        {
            // The fetch results go to owner as listener; without promotions the items are
            // refreshed directly.
            if ( promotions.isAvailable() )
            {
                promotions.fetchSettings( owner );
                promotions.fetchCategories( owner );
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

        // Runs after either branch and after a failure.
        ItemListScreen.updateCommandsFor( owner );
    }
}

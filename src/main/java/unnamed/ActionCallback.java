package unnamed;

public abstract interface ActionCallback
{
    public abstract void onEvent( boolean chosen, String name, Object fields, String value, String paramValue );
}

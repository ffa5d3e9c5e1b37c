/*
 * Declares a single callback receiving a chosen flag, name, fields and two values.
 */
package unnamed;

public interface ActionCallback
{
    public void onEvent( boolean chosen, String name, Object fields, String value, String paramValue );
}

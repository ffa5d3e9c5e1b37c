/*
 * A titled form that shows optional message text and a back command, with command presses sent to
 * the given listener.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

public class MessageForm extends Form {

   public MessageForm( final String title, final String messageText, CommandListener listener ) {
   super( title );
   if ( messageText != null ){
   append( messageText );
   }
   addCommand( Commands.backCommand );
   setCommandListener( listener );
   }
}

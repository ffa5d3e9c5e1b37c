/*
 * Shows a Command's label as a text item and keeps the Command so callers can get it back.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class CommandItem extends TextItem {

    private Command command;
    
    public CommandItem(Command command) {
        super(command.getLabel());
        this.command = command;
    }
    
    public Command getCommand() {
        return command;
    }
}

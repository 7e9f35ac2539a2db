package unnamed;

/**
 * List item for editing text through T9 input.
 */
public final class TextEditor extends ListItem implements TextInput {
    public TextEditor(ItemHandler handler, int id, String label) {
        super(handler, id, label);
        text = "";
        new T9Input(this);
    }

    String text = null;

    public final void typeChar(char ch) {
        text = new StringBuffer(text).append(ch).toString();
    }

    public final void replaceLastChar(char newchar) {
        // Assert that the text field is not empty
        if (text.length() == 0) return;
        // Replace the last character with the new one
        StringBuffer b = new StringBuffer(text);
        b.deleteCharAt(b.length() - 1);
        text = b.append(newchar).toString();
    }

    public final String getText() {
        return text;
    }

    public final int getMode() {
        return mode;
    }
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the fixed maximum of 12, not the current text length.
     */
    public final int getMaxLength() {
        return maxLength;
    }

    public final boolean isEmpty() {
        return false;
    }
    public final boolean isEditing() {
        return editing;
    }

    private String  savedText = null;
    private boolean editing = false;
    private boolean locked = false;
    private int     mode = 1;
    private int     maxLength = 12;

    /**
     * Commands are rebuilt only when the mode actually changes.
     */
    private void setEditing(boolean state) {
        if (state == editing) return;
        editing = state;
        refreshCommands();
    }

    private Command editCommand = new Command(Command.CMD_EDIT_START);
    private Command okCommand = new Command(Command.CMD_EDIT_SAVE);
    private Command cancelCommand = new Command(Command.CMD_EDIT_CANCEL);
    private Command deleteCommand = new Command(Command.CMD_EDIT_CLEAR);

    /**
     * Not editing, only slot 0 holds a command and the rest stay null. Editing needs at least two
     * slots, and with fewer than three, cancel is left out so the edit can only be confirmed.
     */
    public final Command[] getCommands(int maxlen) {
        Command[] out = new Command[maxlen];
        if (!editing) {
            out[0] = editCommand;
        } else {
            if (maxlen > 2) {
                out[0] = cancelCommand;
                out[2] = okCommand;
            } else {
                out[0] = okCommand;
            }
            out[1] = deleteCommand;
        }
        return out;
    }

    public final void onItemSelected(Command cmd) {
        super.onItemSelected(cmd);

        switch (cmd.getCommandId()) {
            case Command.CMD_EDIT_START:
                // Snapshot taken before editing so that cancel can restore it.
                savedText = text;
                setEditing(true);
                break;
            case Command.CMD_EDIT_SAVE:
                // Ok keeps the edited text and leaves savedText as it is.
                setEditing(false);
                break;
            case Command.CMD_EDIT_CANCEL:
                text = savedText;
                setEditing(false);
                break;
            case Command.CMD_EDIT_CLEAR:
                if (!editing || text.length() == 0) break;
                StringBuffer b = new StringBuffer(text);
                b.deleteCharAt(b.length() - 1);
                text = b.toString();
        }
    }

}

package unnamed;

/**
 * List item for editing text through T9 input.
 */
public final class TextEditor extends ListItem implements TextInput {
    public TextEditor(ItemHandler Parent, int Flags, String InitText) {
        super(Parent, Flags, InitText);
        text = "";
        new T9Input(this);
    }

    String text = null;

    public final void typeChar(char ch) {
        text = new StringBuffer(text).append(ch).toString();
    }

    public final void removeChar(char newchar) {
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

    public final int getCursor() {
        return cursor;
    }
    public final void setCursor(int cpos) {
        cursor = cpos;
    }

    /**
     * Returns the fixed maximum of 12, not the current text length.
     */
    public final int getLength() {
        return maxLength;
    }

    public final boolean isEmpty() {
        return false;
    }
    public final boolean isFull() {
        return shifted;
    }

    private String  savedText = null;
    private boolean shifted = false;
    private boolean locked = false;
    private int     cursor = 1;
    private int     maxLength = 12;

    /**
     * Commands are rebuilt only when the mode actually changes.
     */
    private void setShifted(boolean state) {
        if (state == shifted) return;
        shifted = state;
        refreshCommands();
    }

    private Command shiftCommand = new Command(3);
    private Command okCommand = new Command(4);
    private Command cancelCommand = new Command(5);
    private Command deleteCommand = new Command(8);

    /**
     * Unshifted, only slot 0 holds a command and the rest stay null. Shifted needs at least two
     * slots, and with fewer than three, cancel is left out so the edit can only be confirmed.
     */
    public final Command[] getCommands(int maxlen) {
        Command[] out = new Command[maxlen];
        if (!shifted) {
            out[0] = shiftCommand;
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
            case 3:
                // Snapshot taken before shifting so that cancel can restore it.
                savedText = text;
                setShifted(true);
                break;
            case 4:
                // Ok keeps the edited text and leaves savedText as it is.
                setShifted(false);
                break;
            case 5:
                text = savedText;
                setShifted(false);
                break;
            case 8:
                if (!shifted || text.length() == 0) break;
                StringBuffer b = new StringBuffer(text);
                b.deleteCharAt(b.length() - 1);
                text = b.toString();
        }
    }

}

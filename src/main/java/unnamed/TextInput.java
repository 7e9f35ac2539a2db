package unnamed;

/**
 * Text buffer that T9Input types into one character at a time, in the input mode it reports.
 */
public interface TextInput {

	public abstract void typeChar(char c);

	public abstract void replaceLastChar(char c);
 
	public abstract String getText();

	public abstract int getMode();

	public abstract int getMaxLength();

	public abstract boolean isEditing();

	public abstract void setMode(int mode);

	public abstract boolean isEmpty();
}

package unnamed;

/**
 * Text buffer edited one character at a time around a movable cursor.
 */
public interface TextInput {

	public abstract void typeChar(char c);

	public abstract void removeChar(char c);
 
	public abstract String getText();

	public abstract int getCursor();

	public abstract int getLength();

	public abstract boolean isFull();

	public abstract void setCursor(int cursor);

	public abstract boolean isEmpty();
}

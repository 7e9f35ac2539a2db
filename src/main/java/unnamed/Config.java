package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One XML element built by XmlParser: its tag name as the file writes it, its attributes, its text
 * and its child elements in document order.
 */
public final class Config {
    private String name;
    private Config parent;
    private Hashtable attributes = new Hashtable();
    private Vector children = new Vector();
    private String text = null;

    /**
     * The new element is added to its parent's children; the root has no parent.
     */
    public Config(String name, Config parent) {
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            parent.children.addElement(this);
        }
    }

    public final String getTagName() {
        return name;
    }

    public final Config getParent() {
        return parent;
    }

    public final void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /**
     * Null when the attribute is absent.
     */
    public final String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    public final int getChildCount() {
        return children.size();
    }

    public final Config getChild(int i) {
        return (Config) children.elementAt(i);
    }

    public final boolean isEmpty() {
        return children.size() == 0;
    }

    /**
     * The first child whose tag name is name, else the first whose id attribute is name, so that
     * menu/main finds a &lt;menu id="main"&gt;. Null when nothing matches or name is null.
     */
    public final Config findChild(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < children.size(); i++) {
            if (name.equals(getChild(i).name)) {
                return getChild(i);
            }
        }
        for (int i = 0; i < children.size(); i++) {
            if (name.equals(getChild(i).getAttribute("id"))) {
                return getChild(i);
            }
        }
        return null;
    }
}

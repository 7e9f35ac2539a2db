package unnamed;

import java.util.Vector;

/**
 * Collection of game items.
 */
public final class ItemList {

    public Vector items = new Vector();

    /**
     * Adds an item to the collection.
     *
     * @param item item to add
     */
    public final void addItem(Bubble item) {
        items.addElement(item);
    }

    /**
     * Serializes all items in the collection.
     *
     * @return serialized item collection
     */
    public final String serialize() {
        StringBuffer builder = new StringBuffer();

        // An empty list is written as the literal text null rather than an empty string.
        if (items.size() == 0) {
            builder.append("null");
            return builder.toString();
        }

        for (int i = 0; i < items.size(); i++) {
            builder.append(((Bubble) items.elementAt(i)).serialize());
            // Every record, the last included, is followed by '*', so Bubble.serialize output must
            // not contain '*'.
            builder.append("*");
        }

        return builder.toString();
    }

    /**
     * Restores items from serialized data.
     *
     * @param data serialized item collection
     */
    public final void deserialize(String data) {
        String[] records;
        // Parsed records are appended to the existing items; the list is not cleared first. The
        // text null, which serialize writes for an empty list, adds nothing.
        if (data.equals("null") || (records = StringUtil.split('*', data)).length <= 0) {
            return;
        }

        for (int i = 0; i < records.length; i++) {
            Bubble item = new Bubble();
            item.deserialize(records[i]);
            items.addElement(item);
        }
    }
}

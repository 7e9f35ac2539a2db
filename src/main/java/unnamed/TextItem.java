/*
 * A ListItem that passes handler, id and label up and ignores value and valueLabel.
 */
package unnamed;

public final class TextItem extends ListItem
{
    public TextItem(ItemHandler handler, int id, String label, int value, String valueLabel)
    {
        super(handler, id, label);
    }
}

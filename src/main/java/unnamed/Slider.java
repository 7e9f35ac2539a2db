package unnamed;

public final class Slider extends ListItem
{

	private int offset = 0;
	private int rate = 0;

	/**
	 * Create a new slider.
	 */
	public Slider(ItemHandler handler, int id, String label)
	{
		super(handler, id, label);

	}

	/**
	 * Commands 6 and 7 move offset by one and call refresh only when the bound check lets it
	 * change. All other commands go to ListItem.
	 */
	final public void onItemSelected(Command cmd)
	{
		switch (cmd.getCommandId())
		{
		case 6:
			if (this.offset < this.getMenu().children.size() - 1)
			{
				++this.offset;

				this.hideSubMenu();
			}
			break;

		case 7:
			if (this.offset > 0)
			{
				--this.offset;

				this.hideSubMenu();
			}
			break;

		default:
			super.onItemSelected(cmd);
			break;
		}
	}
}

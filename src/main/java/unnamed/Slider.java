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
	 * The switch commands move offset by one and refresh the commands only when the bound check
	 * lets it change. All other commands go to ListItem.
	 */
	final public void onItemSelected(Command cmd)
	{
		switch (cmd.getCommandId())
		{
		case Command.CMD_SWITCH_NEXT:
			if (this.offset < this.getSubMenu().children.size() - 1)
			{
				++this.offset;

				this.refreshCommands();
			}
			break;

		case Command.CMD_SWITCH_PREV:
			if (this.offset > 0)
			{
				--this.offset;

				this.refreshCommands();
			}
			break;

		default:
			super.onItemSelected(cmd);
			break;
		}
	}
}

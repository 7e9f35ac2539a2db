package unnamed;

/**
 * One frame: the cells drawn for it. The constructor leaves entries null until it is assigned.
 */
final class Table
{

	 public Cell[] entries;

	 Table()
	{
	}
}

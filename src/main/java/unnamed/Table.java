package unnamed;

/**
 * Holds Cell entries. The constructor leaves entries null until it is assigned.
 */
final class Table
{

	 public Cell[] entries;

	 Table(SpriteSheet sprite2)
	{
	}
}

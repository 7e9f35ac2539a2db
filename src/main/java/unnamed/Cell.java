package unnamed;

/**
 * Holds an index and a low/high bound pair. Both bounds start at zero.
 */
final class Cell
{

	public int index;
	public int lowBound;
	public int highBound;

	Cell(SpriteSheet sprite2)
	{
		lowBound = 0;
		highBound = 0;
	}
}

package unnamed;

/**
 * One piece of a frame: a region index and the x,y offset it is drawn at. Both offsets start at
 * zero.
 */
final class Cell
{

	public int index;
	public int offsetX;
	public int offsetY;

	Cell()
	{
		offsetX = 0;
		offsetY = 0;
	}
}

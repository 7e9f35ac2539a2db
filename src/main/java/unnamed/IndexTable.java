/*
 * Two public int arrays, offsets and lengths, null until assigned.
 */
package unnamed;

final class IndexTable
{

	public int[] offsets;
	public int[] lengths;
}

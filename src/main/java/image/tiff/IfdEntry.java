/*
 * Mutable holder for an entry's tag, type, count and value offset.
 */
package image.tiff;

class IfdEntry {
	public short tag, type;
	public int count,valueOffset;
}

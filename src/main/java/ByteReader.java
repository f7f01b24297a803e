/**
 * Reads an array through a cursor that advances one byte per unsigned byte read. Multi-byte values
 * are big-endian unless told otherwise, so bytes 0x01 0x02 read as short 0x0102.
 */
class ByteReader
{
	byte[] data;
	int pos;
	boolean bigEndian;

	public ByteReader(byte[] bytes)
	{
		this(bytes, true);
	}

	public ByteReader(byte[] bytes, boolean big_endian)
	{
		data = bytes;
		pos = 0;
		bigEndian = big_endian;
	}

	public int readUnsignedByte()
	{
		return data[pos++] & 0xFF;
	}

	public int readInt()
	{
		return readUnsignedBytes(4);
	}

	public short readShort()
	{
		return (short) readUnsignedBytes(2);
	}

	public int readUnsignedBytes(int count)
	{
		int remaining = count;
		int value = 0;

		while(remaining-- > 0)
			value |= readUnsignedByte() << ((bigEndian ? remaining : count - 1 - remaining) << 3);

		return value;
	}

	public void close()
	{
		data = null;
	}
}

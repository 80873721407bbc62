/*
 * Reads two consecutive 8-byte words from the entry at the given index in a table of 16-byte
 * entries starting at startPos.
 */
package com.norrodor.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64WordPair extends ElfFile.ElfWordPair {

	public Elf64WordPair(ElfReader reader, final ElfFile.ElfHeader header, long startPos, int index) throws IOException {
		long entryOffset, offset;
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

	    // For example, index 3 at startPos 0x100 reads at 0x130 and 0x138.
	    entryOffset = startPos + index * 16;
	    offset = entryOffset;
	    first = reader.readLong(buf, offset);
	    second = reader.readLong(buf, offset + 8);
	  }
}

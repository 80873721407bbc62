/*
 * Reads two consecutive 4-byte words from the entry at the given index in a table of 8-byte
 * entries starting at startPos.
 */
package com.norrodor.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32WordPair extends ElfFile.ElfWordPair {

	  public Elf32WordPair(ElfReader reader, final ElfFile.ElfHeader header, long startPos, int index)
	      throws IOException {
	    long entryOffset, offset;

	    ByteBuffer buf = ByteBuffer.allocate(4);
	    buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

	    // For example, index 3 at startPos 0x100 reads the words at 0x118 and 0x11C.
	    entryOffset = startPos + index * 8;
	    offset = entryOffset; first = reader.readInt(buf, offset);
	    offset += 4; second = reader.readInt(buf, offset);
	  }
}

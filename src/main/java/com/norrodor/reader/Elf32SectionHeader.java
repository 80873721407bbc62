/*
 * Reads only the sh_info word of one ELF32 section header, found by its index in the section
 * header table.
 */
package com.norrodor.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32SectionHeader extends ElfFile.ElfSectionHeader
{
  public Elf32SectionHeader(ElfReader reader, ElfFile.ElfHeader header, int index)
    throws IOException
  {
    ByteBuffer buf = ByteBuffer.allocate(4);
    buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // sh_info lies 28 bytes into a 32-bit section header entry.
    this.info = reader.readInt(buf, header.sectionHeaderOffset + header.sectionHeaderEntrySize * index + 28);
  }
}

/*
 * Reads only the sh_info word of one ELF64 section header, found by its index in the section
 * header table.
 */
package com.norrodor.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SectionHeader extends ElfFile.ElfSectionHeader
{
  public Elf64SectionHeader(ElfReader reader, ElfFile.ElfHeader header, int index)
    throws IOException
  {
    ByteBuffer buf = ByteBuffer.allocate(8);
    buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // sh_info is still 4 bytes, but sits at 44 after the widened 8-byte fields.
    this.info = reader.readInt(buf, header.sectionHeaderOffset + header.sectionHeaderEntrySize * index + 44);
  }
}

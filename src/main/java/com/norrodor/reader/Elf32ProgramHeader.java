/*
 * Reads the type, file offset, virtual address and memory size of one ELF32 program header entry,
 * found by index in the table the header describes.
 */
package com.norrodor.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32ProgramHeader extends ElfFile.ElfProgramHeader
{
  public Elf32ProgramHeader(ElfReader reader, ElfFile.ElfHeader header, long index)
    throws IOException
  {
    long entryOffset, offset;

    ByteBuffer buf = ByteBuffer.allocate(4);
    buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // For example, a table at 52 with 32-byte entries puts index 2 at 116.
    entryOffset = header.programHeaderOffset + header.programHeaderEntrySize * index;
    offset = entryOffset; this.type = reader.readInt(buf, offset);
    offset += 4; this.offset = reader.readInt(buf, offset);
    offset += 4; this.virtualAddress= reader.readInt(buf, offset);

    // p_memsz is at 20, past p_paddr at 12 and p_filesz at 16.
    this.memorySize = reader.readInt(buf, entryOffset + 20);
  }
}

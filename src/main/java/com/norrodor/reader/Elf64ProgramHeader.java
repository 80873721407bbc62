/*
 * Reads the type, file offset, virtual address and memory size of one ELF64 program header entry,
 * found by index in the table the header describes.
 */
package com.norrodor.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64ProgramHeader extends ElfFile.ElfProgramHeader
{
  public Elf64ProgramHeader(ElfReader reader, ElfFile.ElfHeader header, long index)
    throws IOException
  {
    long entryOffset, offset;

    ByteBuffer buf = ByteBuffer.allocate(8);
    buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    entryOffset = header.programHeaderOffset + header.programHeaderEntrySize * index;
    offset = entryOffset; this.type = reader.readInt(buf, offset);
    // In ELF64, p_flags sits at 4 right after p_type, so the step of 8 skips it to p_offset;
    // p_vaddr follows at 16.
    offset += 8; this.offset = reader.readLong(buf, offset);
    offset += 8; this.virtualAddress = reader.readLong(buf, offset);

    // p_memsz is at 40, past p_paddr at 24 and p_filesz at 32.
    this.memorySize = reader.readLong(buf, entryOffset + 40);
  }
}

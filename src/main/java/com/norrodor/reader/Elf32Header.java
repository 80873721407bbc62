/*
 * Reads, in the caller's byte order, the ELF32 file header fields that locate the program and
 * section header tables. It then builds 32-bit readers for single program headers, section headers
 * and word pairs, each sharing this reader and header.
 */
package com.norrodor.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Header extends ElfFile.ElfHeader
{
  private final ElfReader reader;

  public Elf32Header(boolean bigEndian, ElfReader reader) throws IOException
  {
    this.bigEndian = bigEndian;
    this.reader = reader;

    // Four bytes fit the widest field read here. The byte order is set once and reused for every
    // read, whose second argument is an absolute file offset.
    ByteBuffer buf = ByteBuffer.allocate(4);
    buf.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // ELF32 layout: e_type is at 16, e_phoff at 28 and e_shoff at 32.
    this.type = reader.readShort(buf, 16);
    this.programHeaderOffset = reader.readInt(buf, 28);
    this.sectionHeaderOffset = reader.readInt(buf, 32);

    // The 2-byte fields follow in order, from e_phentsize at 42 to e_shstrndx at 50.
    this.programHeaderEntrySize = reader.readShort(buf, 42);
    this.programHeaderEntryCount = reader.readShort(buf, 44);
    this.sectionHeaderEntrySize = reader.readShort(buf, 46);
    this.sectionHeaderEntryCount = reader.readShort(buf, 48);
    this.sectionNameIndex = reader.readShort(buf, 50);
  }

  @Override
  public ElfFile.ElfSectionHeader getSectionHeader(int index) throws IOException
  {
    return new Elf32SectionHeader(this.reader, this, index);
  }

  @Override
  public ElfFile.ElfProgramHeader getProgramHeader(long location) throws IOException {
    return new Elf32ProgramHeader(this.reader, this, location);
  }

  @Override
  public ElfFile.ElfWordPair getWordPair(long startPos, int index) throws IOException { return new Elf32WordPair(this.reader, this, startPos, index); }
}

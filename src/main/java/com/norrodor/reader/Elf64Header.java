/*
 * Reads, in the caller's byte order, the ELF64 file header fields that locate the program and
 * section header tables. It then builds 64-bit readers for single program headers, section headers
 * and word pairs, each sharing this reader and header.
 */
package com.norrodor.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Header extends ElfFile.ElfHeader
{
  private final ElfReader reader;

  public Elf64Header(boolean bigEndian, ElfReader reader) throws IOException
  {
    this.bigEndian = bigEndian;
    this.reader = reader;

    // Eight bytes fit the 64-bit table offsets; the byte order is set once for every read.
    ByteBuffer buf = ByteBuffer.allocate(8);
    buf.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // ELF64 widens e_entry and the offsets, so e_phoff moves to 32 and e_shoff to 40; e_type stays
    // at 16.
    this.type = reader.readShort(buf, 16);
    this.programHeaderOffset = reader.readLong(buf, 32);
    this.sectionHeaderOffset = reader.readLong(buf, 40);

    // The 2-byte fields follow in order, from e_phentsize at 54 to e_shstrndx at 62.
    this.programHeaderEntrySize = reader.readShort(buf, 54);
    this.programHeaderEntryCount = reader.readShort(buf, 56);
    this.sectionHeaderEntrySize = reader.readShort(buf, 58);
    this.sectionHeaderEntryCount = reader.readShort(buf, 60);
    this.sectionNameIndex = reader.readShort(buf, 62);
  }

  @Override
  public ElfFile.ElfSectionHeader getSectionHeader(int index) throws IOException
  {
    return new Elf64SectionHeader(this.reader, this, index);
  }

  @Override
  public ElfFile.ElfProgramHeader getProgramHeader(long location) throws IOException
  {
    return new Elf64ProgramHeader(this.reader, this, location);
  }

  @Override
  public ElfFile.ElfWordPair getWordPair(long startPos, int index) throws IOException{ return new Elf64WordPair(this.reader, this, startPos, index); }
}

/*
 * Reads an ELF file through positional reads on a FileChannel, so no call depends on a current
 * file position. parseHeader checks the magic, picks the 32- or 64-bit header from the class byte,
 * and passes the byte order and this reader to it. parseNeededDependencies finds the dynamic
 * segment and walks its entries up to DT_NULL, collecting DT_NEEDED string offsets and the
 * DT_STRTAB address. It then maps that address to a file offset through the loadable segments and
 * reads each name. The buffers here are eight bytes, which bounds every read length.
 */
package com.norrodor.reader;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an ELF shared library: its header, and the libraries it needs (DT_NEEDED entries of the
 * dynamic section, named in its string table).
 */
public class ElfReader implements Closeable {

    private static final int MAGIC = 0x464C457F; // "\177ELF", read little-endian
    private static final int PT_LOAD = 1;
    private static final int PT_DYNAMIC = 2;
    private static final int DT_NULL = 0;
    private static final int DT_NEEDED = 1;
    private static final int DT_STRTAB = 5;

    private final FileInputStream input;
    private final FileChannel channel;

    public ElfReader(File file) throws IOException {
        if (file == null || !file.exists()) {
            // Fails before opening anything. An existing file can still make FileInputStream
            // throw, for example a directory or one without read permission.
            throw new IllegalArgumentException("File is null or does not exist: " + file);
        }
        input = new FileInputStream(file);
        channel = input.getChannel();
    }

    /** The file header, 32- or 64-bit in the file's byte order. */
    public ElfFile.ElfHeader parseHeader() throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // The four magic bytes are read as one little-endian int. readInt returns it unsigned,
        // hence the mask on the constant.
        if (readInt(buf, 0) != (MAGIC & 0xFFFFFFFFL)) {
            throw new IllegalArgumentException("Invalid ELF magic");
        }
        // Byte 4 is the class (1 for 32-bit, 2 for 64-bit) and byte 5 the data encoding, where 2
        // means big-endian. Any other class value is rejected below.
        short elfClass = readByte(buf, 0x4);
        boolean bigEndian = readByte(buf, 0x5) == 2;
        if (elfClass == 1) {
            return new Elf32Header(bigEndian, this);
        } else if (elfClass == 2) {
            return new Elf64Header(bigEndian, this);
        }
        throw new IllegalStateException("Invalid ELF class " + elfClass);
    }

    /** The names of the libraries this one needs, in the order the file lists them. */
    public List<String> parseNeededDependencies() throws IOException {
        ElfFile.ElfHeader header = parseHeader();
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long programHeaderCount = header.programHeaderEntryCount;
        if (programHeaderCount == 0xFFFF) {
            // too many to count in the header: the count is in section header 0
            programHeaderCount = header.getSectionHeader(0).info;
        }
        long dynamicOffset = 0;
        // Only the first dynamic program header is used.
        for (long i = 0; i < programHeaderCount; i++) {
            ElfFile.ElfProgramHeader ph = header.getProgramHeader(i);
            if (ph.type == PT_DYNAMIC) {
                dynamicOffset = ph.offset;
                break;
            }
        }
        List<String> needed = new ArrayList<>();
        if (dynamicOffset == 0) {
            return needed; // statically linked
        }

        List<Long> nameOffsets = new ArrayList<>();
        long stringTableAddress = 0;
        ElfFile.ElfWordPair entry;
        int i = 0;
        // A do-while, so the terminating DT_NULL entry is itself read and ends the loop. Index i
        // counts (tag, value) pairs from the start of the dynamic section.
        do {
            entry = header.getWordPair(dynamicOffset, i++);
            if (entry.first == DT_NEEDED) {
                nameOffsets.add(entry.second);
            } else if (entry.first == DT_STRTAB) {
                stringTableAddress = entry.second;
            }
        } while (entry.first != DT_NULL);
        if (stringTableAddress == 0) {
            throw new IllegalStateException("No string table in the dynamic section");
        }

        // DT_STRTAB holds a virtual address, so it is translated to a file offset first. Each
        // DT_NEEDED value is an offset into that table, for example 12 reads from stringTable +
        // 12.
        long stringTable = fileOffset(header, programHeaderCount, stringTableAddress);
        for (long offset : nameOffsets) {
            needed.add(readString(buf, stringTable + offset));
        }
        return needed;
    }

    /** The file offset of a virtual address, through the loadable segment that maps it. */
    private long fileOffset(ElfFile.ElfHeader header, long programHeaderCount, long address) throws IOException {
        for (long i = 0; i < programHeaderCount; i++) {
            ElfFile.ElfProgramHeader ph = header.getProgramHeader(i);
            // Example: a segment with virtualAddress 0x1000 and offset 0x800 maps address 0x1200
            // to 0x1200 - 0x1000 + 0x800 = 0xA00.
            if (ph.type == PT_LOAD && ph.virtualAddress <= address && address <= ph.virtualAddress + ph.memorySize) {
                return address - ph.virtualAddress + ph.offset;
            }
        }
        throw new IllegalStateException("Could not map address " + address + " to a file offset");
    }

    @Override
    public void close() throws IOException {
        // Closing the stream also closes its channel.
        input.close();
    }

    protected String readString(ByteBuffer buf, long offset) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads one byte per call until the NUL, and each byte becomes one char, so names are
        // taken as single-byte text.
        for (short b; (b = readByte(buf, offset++)) != 0; ) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    protected short readByte(ByteBuffer buf, long offset) throws IOException {
        read(buf, offset, 1);
        // The mask keeps bytes of 0x80 and above positive, for example 0xFF gives 255, not -1.
        return (short) (buf.get() & 0xFF);
    }

    public int readShort(ByteBuffer buf, long offset) throws IOException {
        read(buf, offset, 2);
        return buf.getShort() & 0xFFFF;
    }

    public long readInt(ByteBuffer buf, long offset) throws IOException {
        read(buf, offset, 4);
        return buf.getInt() & 0xFFFFFFFFL;
    }

    public long readLong(ByteBuffer buf, long offset) throws IOException {
        read(buf, offset, 8);
        // Unlike readInt, this returns the full signed 64-bit value.
        return buf.getLong();
    }

    /** Fills the first length bytes of buf from the file at offset and rewinds buf to them. */
    protected void read(ByteBuffer buf, long offset, int length) throws IOException {
        buf.position(0);
        // The limit caps the read at length bytes, so length must not exceed the buffer's
        // capacity.
        buf.limit(length);
        long done = 0;
        while (done < length) {
            // A positional read leaves the channel's position unchanged, and a short read resumes
            // at offset + done.
            int n = channel.read(buf, offset + done);
            if (n == -1) {
                throw new EOFException();
            }
            done += n;
        }
        // Rewinds so the caller's get starts at the first byte read.
        buf.position(0);
    }
}

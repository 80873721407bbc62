package com.norrodor.reader;

import java.io.IOException;

/**
 * The parts of an ELF file that ElfReader reads: the file header, program headers, section
 * headers and the dynamic section's (tag, value) pairs. Elf32* and Elf64* fill them in.
 */
public interface ElfFile {

    /**
     * Values are widened to int or long so that 32- and 64-bit headers share these fields.
     */
    abstract class ElfHeader {
        public boolean bigEndian;
        public int type;
        public long programHeaderOffset;
        public long sectionHeaderOffset;
        public int programHeaderEntrySize;
        public int programHeaderEntryCount;
        public int sectionHeaderEntrySize;
        public int sectionHeaderEntryCount;
        public int sectionNameIndex;

        public abstract ElfSectionHeader getSectionHeader(int index) throws IOException;

        /**
         * index is a long because the count can come from section header 0 rather than the 16-bit
         * header field.
         */
        public abstract ElfProgramHeader getProgramHeader(long index) throws IOException;

        /**
         * startPos is the file offset of the dynamic section; index counts entries, whose size
         * depends on the class.
         */
        public abstract ElfWordPair getWordPair(long startPos, int index) throws IOException;
    }

    abstract class ElfProgramHeader {
        public long type;
        public long offset;
        public long virtualAddress;
        public long memorySize;
    }

    abstract class ElfSectionHeader {
        /**
         * Used on section header 0, which carries the program header count when the header field
         * holds 0xFFFF.
         */
        public long info;
    }

    /** An entry of the dynamic section: first is the tag, second the value. */
    abstract class ElfWordPair {
        public long first;
        public long second;
    }
}

package com.norrodor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.List;

/**
 * The native library loader reads which libraries a library needs before loading it: here from a
 * shared library every JDK has (the running JVM's libjava, which needs libjvm).
 */
public class ElfReaderTest {

    @Test
    public void readsTheLibrariesASharedLibraryNeeds() throws Exception {
        // mapLibraryName gives libjava.so on Linux; the ELF checks below hold only where the JDK
        // ships ELF libraries.
        File library = new File(System.getProperty("java.home"), "lib/" + System.mapLibraryName("java"));
        try (ElfReader reader = new ElfReader(library)) {
            ElfFile.ElfHeader header = reader.parseHeader();
            // A 64-bit JVM's library has the 64-bit header.
            assertTrue(header instanceof Elf64Header);
            assertEquals(3, header.type); // ET_DYN: a shared object
            List<String> needed = reader.parseNeededDependencies();
            // The list is the failure message, so a miss shows what was read.
            assertTrue(needed.toString(), needed.contains("libjvm.so"));
        }
    }
}

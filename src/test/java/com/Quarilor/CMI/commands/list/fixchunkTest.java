/*
 * Builds a region file by hand with one well-formed chunk and two broken ones, then runs fixchunk
 * over it as console and as player. The scan runs in the background, so each test waits for its
 * "Scanning finished" line before reading the results. The first test checks that the two broken
 * chunks are listed, that fixing regenerates them, and that the list is then empty. The others
 * cover a world with no region files, a scan limited to a range around the player, and bad
 * arguments.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * fixchunk over a region file with a sound chunk (0,0), one whose data does not decompress (1,0)
 * and one that points past the end of the file (1,1).
 */
class fixchunkTest {

    /**
     * Writes world/region/r.0.0.mca in the Anvil region layout: header entries of sector offset <<
     * 8 | sector count, at index x + 32 * z, and each chunk as a 4-byte length, a compression byte
     * and the data.
     */
    private static File worldWithRegion() throws Exception {
	File dir = Files.createTempDirectory("cmi-fixchunk").toFile();
	File region = new File(dir, "world/region");
	region.mkdirs();
	try (RandomAccessFile raf = new RandomAccessFile(new File(region, "r.0.0.mca"), "rw")) {
	    ByteArrayOutputStream nbt = new ByteArrayOutputStream();
	    try (DeflaterOutputStream out = new DeflaterOutputStream(nbt)) {
		// These bytes are deflated into a zlib stream, which is what compression type 2 names.
		out.write(new byte[] { 10, 0, 0, 0 });
	    }
	    // Four 4096-byte sectors: two header sectors and the two data sectors used below.
	    raf.setLength(4 * 4096);
	    raf.seek(0);
	    // Chunk (0,0) points to sector 2 and chunk (1,0) to sector 3, one sector each.
	    raf.writeInt(2 << 8 | 1);
	    raf.writeInt(3 << 8 | 1);
	    raf.seek(33 * 4);
	    // Index 33 is chunk (1,1), which points to sector 9, past the end of the four-sector file.
	    raf.writeInt(9 << 8 | 1);
	    raf.seek(2 * 4096);
	    // The length counts the compression byte as well as the data.
	    raf.writeInt(nbt.size() + 1);
	    raf.writeByte(2);
	    raf.write(nbt.toByteArray());
	    raf.seek(3 * 4096);
	    // Length 5 is the type byte plus four bytes that are not a zlib stream, so chunk (1,0)
	    // cannot be read.
	    raf.writeInt(5);
	    raf.writeByte(2);
	    raf.write(new byte[] { 1, 2, 3, 4 });
	}
	return dir;
    }

    @Test
    void fixchunkFindsTheDamagedChunksAndRegeneratesThem() throws Exception {
	try (TestServer ts = new TestServer(worldWithRegion())) {
	    World world = Bukkit.getWorld("world");
	    // Block x 20 lies in chunk x 1 (20 >> 4), z 3 in chunk z 0: the chunk that cannot be read.
	    world.getBlockAt(20, 64, 3).setBlockData(CraftBlockData.newData("STONE"));
	    assertTrue(!world.getBlockAt(20, 64, 3).isEmpty());
	    ts.line("cmi fixchunk w world");
	    // A region file holds 32 x 32 = 1024 chunks.
	    assertTrue(ts.console().contains("Found 1024.0 chunks to check. Starting!"), ts.console().toString());
	    TestServer.await(ts.console(), l -> l.startsWith("Scanning finished"));
	    ts.console().clear();
	    ts.line("cmi fixchunk info");
	    // The list starts on the third console line, with the two broken chunks in order.
	    assertEquals(List.of("1. X:1 Z:0", "2. X:1 Z:1"), ts.console().subList(2, 4));
	    ts.line("cmi fixchunk fix");
	    assertTrue(ts.console().contains("2 chunks fixed"));
	    // Regenerating the chunk drops the stone set above.
	    assertTrue(world.getBlockAt(20, 64, 3).isEmpty(), "the damaged chunk is generated anew");
	    ts.console().clear();
	    ts.line("cmi fixchunk info");
	    assertEquals(List.of("There is no info"), ts.console());
	}
    }

    @Test
    void fixchunkOnAFreshWorldFindsNothingToCheck() throws Exception {
	try (TestServer ts = new TestServer()) {
	    ts.line("cmi fixchunk w world_nether");
	    // The nether of a fresh server has no region files, so there is nothing to check.
	    assertTrue(ts.console().contains("Found 0.0 chunks to check. Starting!"), ts.console().toString());
	    TestServer.await(ts.console(), l -> l.startsWith("Scanning finished"));
	}
    }

    @Test
    void fixchunkScansTheSquareAroundThePlayerAndChecksItsArguments() throws Exception {
	try (TestServer ts = new TestServer(worldWithRegion())) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi fixchunk r 2");
	    // The range limits the scan to 9 chunks around Alex, and these still include both broken
	    // ones, as the stats show.
	    assertEquals("Found 9.0 chunks to check. Starting!", alex.getReceived().get(0));
	    TestServer.await(alex.getReceived(), l -> l.startsWith("Scanning finished"));
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi fixchunk stats");
	    assertTrue(alex.getReceived().contains("* Found: 2"), alex.getReceived().toString());
	    assertTrue(alex.getReceived().contains("* Chunks: 9.0/9.0"));
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi fixchunk pause");
	    // Pause with no scan running sends nothing.
	    assertEquals(List.of(), alex.getReceived(), "no scan is running, so nothing is paused or started");
	    ts.line("Alex: /cmi fixchunk r many");
	    assertEquals(List.of("Use numbers!"), alex.getReceived());
	    ts.console().clear();
	    ts.line("cmi fixchunk r 2 w world");
	    // Without a player position, a range from the console only prints usage.
	    assertTrue(ts.console().get(0).startsWith("/cmi fixchunk"), "the console needs a center for a range");
	}
    }
}

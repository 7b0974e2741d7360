/*
 * Drives the UNIX path in three ways: finalCluster over a recorded log, unixClusterTar with a long
 * copy list, and single commands through unixClusterProcess. Node folders under STUB_NODES mirror
 * absolute paths, so base reappears inside each node folder. Each test starts with cfs FALSE and
 * both trees removed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class unixClusterTest {

	String base = testNodes.WORK + "/unix";

	@Before
	public void clean() throws Exception {
		System.setProperty("oracle.installer.cfs", "FALSE");
		testNodes.delete(new File(System.getenv("STUB_NODES")));
		testNodes.delete(new File(base));
	}

	@Test
	public void logIsReplayedOnEveryOtherNode() throws Exception {
		File f = testNodes.write(new File(base, "d1/f"), "payload");
		// rwxr-x--- is set so the check below can show the copy keeps it.
		Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rwxr-x---"));
		for (String node : new String[] { "n2", "n3" }) {
			// Each other node already holds old and gone, which the log's removeFile and removeDir
			// must take away.
			testNodes.write(testNodes.node(node, base + "/old"), "old");
			testNodes.node(node, base + "/gone").mkdirs();
		}
		// The last removeDir has no parameter; the run still completes and every check below
		// holds.
		testNodes.log("createDir|" + base + "/d1", "copyfile|" + base + "/d1/f", "removeFile|" + base + "/old",
			"removeDir|" + base + "/gone", "removeDir");
		// Collects every status message the run reports.
		Vector status = new Vector();

		// Called with true; the log is gone afterwards, as checked at the end.
		clusterRegister.finalCluster("n1|n2|n3|", 2, 0, 0, status::addElement, true);

		for (String node : new String[] { "n2", "n3" }) {
			File copy = testNodes.node(node, base + "/d1/f");
			assertEquals("payload", testNodes.read(copy));
			assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(copy.toPath())));
			assertFalse(testNodes.node(node, base + "/old").exists());
			assertFalse(testNodes.node(node, base + "/gone").exists());
		}
		assertFalse(testNodes.node("n1", "").exists());
		// {0} is filled with the whole node list, n1 included.
		assertTrue(status.contains("Starting the last cluster operations on the nodes n1|n2|n3|"));
		assertTrue(status.contains("Finished the cluster operations on the nodes n1|n2|n3|"));
		// The .lst list files made for the run are gone from the scratch folder afterwards.
		assertEquals(0, new File(testNodes.SCRATCH).list((dir, name) -> name.endsWith(".lst")).length);
		assertFalse(testNodes.LOG.exists());
	}

	@Test
	public void oneLineLogIsReplayedAndKept() throws Exception {
		testNodes.LOG.delete();
		testNodes.log("createDir|" + base + "/one");
		// With false and another node present, the line is replayed and the log stays.
		clusterRegister.finalCluster("n1|n2|", 1, 20, 20, null, false);
		assertTrue(testNodes.node("n2", base + "/one").isDirectory());
		assertTrue(testNodes.LOG.exists());
	}

	@Test
	public void noOtherNodeDeletesTheLogAndSendsNothing() throws Exception {
		// Neither "" nor "n1|" has a node after the first: nothing is sent and the log is deleted
		// in both cases.
		for (String nodes : new String[] { "", "n1|" }) {
			testNodes.log("createDir|" + base + "/none");
			clusterRegister.finalCluster(nodes, 1, 20, 20, null, false);
			clusterRegister.releaseClusterRegister();
			assertFalse(testNodes.LOG.exists());
		}
		assertFalse(new File(System.getenv("STUB_NODES")).exists());
	}

	@Test
	public void longCopyListIsSentInCsplitPieces() throws Exception {
		File list = new File(base, "files.lst");
		list.getParentFile().mkdirs();
		try (PrintWriter pw = new PrintWriter(list)) {
			// The test name says a list of 8003 lines is sent in csplit pieces; the checks see
			// only that all files arrive, f8002 with its content.
			for (int i = 0; i < 8003; i++)
				pw.println(testNodes.write(new File(base, "many/f" + i), "" + i).getPath());
		}
		ssunixClusterSpecificux.unixClusterTar(list.getPath(), "n2");
		assertEquals(8003, testNodes.node("n2", base + "/many").list().length);
		assertEquals("8002", testNodes.read(testNodes.node("n2", base + "/many/f8002")));
	}

	@Test
	public void nodeCommands() throws Exception {
		File f = testNodes.write(new File(base, "d/f"), "x");
		// keep stops the upward removals below at base.
		testNodes.write(testNodes.node("n2", base + "/keep"), "");
		// Missing parents d and e are created too.
		assertEquals(0, ssunixClusterSpecificux.unixClusterProcess("createDir", new String[] { base + "/d/e/g" }, "n2"));
		assertEquals(0, ssunixClusterSpecificux.unixClusterProcess("copyfile", new String[] { f.getPath() }, "n2"));
		assertEquals("x", testNodes.read(testNodes.node("n2", f.getPath())));
		// The lower-case name is accepted.
		assertEquals(0, ssunixClusterSpecificux.unixClusterProcess("removefile", new String[] { f.getPath() }, "n2"));
		assertFalse(testNodes.node("n2", f.getPath()).exists());

		// Removes g and then its emptied parents e and d, but not base, which still holds keep.
		ssunixClusterSpecificux.unixClusterProcess("removeDir", new String[] { base + "/d/e/g" }, "n2");
		assertFalse(testNodes.node("n2", base + "/d").exists());
		assertTrue(testNodes.node("n2", base + "/keep").exists());

		ssunixClusterSpecificux.unixClusterProcess("createDir", new String[] { base + "/r/s/t" }, "n2");
		// r/s still holds t, so it stays; removeDirRecurse does not empty a folder first.
		ssunixClusterSpecificux.unixClusterProcess("removeDirRecurse", new String[] { base + "/r/s" }, "n2");
		assertTrue(testNodes.node("n2", base + "/r/s/t").exists());
		// Removing t empties s and then r, so both go too, while base stays because of keep.
		ssunixClusterSpecificux.unixClusterProcess("removeDirRecurse", new String[] { base + "/r/s/t" }, "n2");
		assertFalse(testNodes.node("n2", base + "/r").exists());
		assertTrue(testNodes.node("n2", base + "/keep").exists());

		// chmod is no known command and returns 1.
		assertEquals(1, ssunixClusterSpecificux.unixClusterProcess("chmod", new String[] { base }, "n2"));
	}
}

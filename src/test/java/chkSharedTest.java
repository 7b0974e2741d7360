/*
 * Tests chkShared's two checks. getDirectory takes the first folder named in a steps file.
 * isShared on UNIX reports a directory shared only when every node reads the test file. Node n2's
 * root comes from testNodes, and linking it to / makes n2 see this machine's files, which is how a
 * shared disk is produced here.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import oracle.sysman.oii.oiic.OiicInstallSession;
import oracle.sysman.oii.oiic.OiicSessionContext;
import oracle.sysman.oii.oiil.OiilActionInputElement;
import org.junit.Test;

public class chkSharedTest {

	@Test
	public void firstFolderOfAStepsFile() throws Exception {
		// Traced: "createDir" has no parameter, the blank line and "copyfile" are skipped, "
		// createDir|/not/this" is passed over for its leading space, and "createDirRecurse|
		// /u01/app |x" gives "/u01/app" trimmed, so "/u02" is never reached.
		File steps = testNodes.write(new File(testNodes.WORK, "steps"),
			"createDir\n\ncopyfile|/u01/f\n createDir|/not/this\ncreateDirRecurse| /u01/app |x\ncreateDir|/u02\n");
		assertEquals("/u01/app", new chkShared().getDirectory(steps.getPath()));
		// No folder command with a parameter gives null, and a missing file gives null rather than
		// an exception.
		testNodes.write(steps, "copyfile|/u01/f\nremoveDir\n");
		assertNull(new chkShared().getDirectory(steps.getPath()));
		assertNull(new chkShared().getDirectory(testNodes.WORK + "/missing"));
	}

	@Test
	public void unixDirectoryIsSharedWhenEveryNodeReadsTheTestFile() throws Exception {
		// An empty path names n2's root; deleting it leaves n2 seeing nothing.
		File n2 = testNodes.node("n2", "");
		testNodes.delete(n2);
		new File(testNodes.WORK, "home").mkdirs();
		OiicInstallSession session = new OiicInstallSession();
		session.setSessionVariable(OiicSessionContext.ORACLE_HOME_VAR_NAME, testNodes.WORK + "/home");
		Vector inputs = new Vector();
		inputs.addElement(new OiilActionInputElement("installSession", session));
		String[] hosts = { "n1", "n2" };

		// Not shared while n2 lacks the file; a single host and null inputs also give false
		// without throwing.
		assertFalse(chkShared.isShared("/u01", hosts, inputs));
		assertFalse(chkShared.isShared("/u01", new String[] { "n1" }, inputs));
		assertFalse(chkShared.isShared("/u01", hosts, null));
		testNodes.delete(n2);
		// File.delete in the finally removes only the link, never the tree under /.
		Files.createSymbolicLink(n2.toPath(), new File("/").toPath());
		try {
			assertTrue(chkShared.isShared("/u01", hosts, inputs));
		} finally {
			n2.delete();
		}
		// isShared leaves no file starting with CFSFILENAME directly in WORK.
		assertEquals(0, new File(testNodes.WORK).list((dir, name) -> name.startsWith(chkShared.CFSFILENAME)).length);
	}
}

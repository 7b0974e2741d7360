/*
 * Runs finalClusterSetup's install and deinstall end to end, with a home under target/work and
 * nodes n1|n2|. Every path is mirrored into node folders under STUB_NODES. n1 is passed over as
 * this machine, so only n2's folder is checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import oracle.sysman.oii.oiic.OiicInstallSession;
import oracle.sysman.oii.oiic.OiicSessionContext;
import oracle.sysman.oii.oiil.OiilActionInputElement;
import org.junit.Before;
import org.junit.Test;

public class finalClusterSetupTest {

	/**
	 * JUnit builds a new instance per test, so these vectors start empty each time.
	 */
	String home = testNodes.WORK + "/setup/home";
	Vector invars = new Vector();
	Vector outvars = new Vector();

	@Before
	public void installerInputs() throws Exception {
		// Node folders, the setup tree and the log are removed first, so a test sees only what it
		// records.
		testNodes.delete(new File(System.getenv("STUB_NODES")));
		testNodes.delete(new File(testNodes.WORK, "setup"));
		testNodes.LOG.delete();
		new File(home).mkdirs();
		OiicInstallSession session = new OiicInstallSession();
		session.setSessionVariable(OiicSessionContext.ORACLE_HOME_VAR_NAME, home);
		invars.addElement(new OiilActionInputElement("installSession", session));
		invars.addElement(new OiilActionInputElement("selectedNodes", "n1|n2|"));
	}

	@Test
	public void installSendsTheRecordedActionsToTheOtherNode() throws Exception {
		// The local file must exist, since the copy sent to n2 is read from the home here.
		testNodes.write(new File(home, "x/f"), "payload");
		testNodes.log("createDir|" + home + "/x", "copyfile|" + home + "/x/f");
		new finalClusterSetup().installAction(invars, outvars);
		assertEquals("payload", testNodes.read(testNodes.node("n2", home + "/x/f")));
		// Install leaves cfs FALSE for nodes that do not share, one output holding the node list,
		// and keeps the log.
		assertEquals("FALSE", System.getProperty("oracle.installer.cfs"));
		assertEquals(1, outvars.size());
		assertEquals("n1|n2|", ((OiilActionInputElement) outvars.elementAt(0)).getObject());
		assertTrue(testNodes.LOG.exists());
	}

	@Test
	public void deinstallRemovesThemAndDeletesTheLog() throws Exception {
		testNodes.write(testNodes.node("n2", home + "/x/f"), "payload");
		testNodes.log("removeFile|" + home + "/x/f", "removeDir|" + home + "/x");
		new finalClusterSetup().deinstallAction(invars, outvars);
		// Deinstall removes the recorded folder on n2, deletes the log and gives no output.
		assertFalse(testNodes.node("n2", home + "/x").exists());
		assertFalse(testNodes.LOG.exists());
		assertTrue(outvars.isEmpty());
	}
}

/*
 * Drives the Windows path of the cluster code on any machine by forcing oii.platform to 912, the
 * WIN32 id in OiixPlatform. A node's drive X: appears as STUB_NODES/<node>/X$, like an admin
 * share, and services as files under /services. Failed commands are written to installCluster.err
 * in the scratch path. Each test checks both the node folders and that log.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import oracle.sysman.oii.oiic.OiicInstallSession;
import oracle.sysman.oii.oiic.OiicSessionContext;
import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiip.osd.win32.OiipwWin32NativeCalls;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ntClusterTest {

	static final File ERR = new File(testNodes.SCRATCH, "installCluster.err");

	@BeforeClass
	public static void win32() {
		// Set before any test so OiixPlatform reports the WINDOWS group.
		System.setProperty("oii.platform", "912");
	}

	@Before
	public void clean() throws Exception {
		// With cfs FALSE no drive counts as shared unless a test sets it.
		System.setProperty("oracle.installer.cfs", "FALSE");
		testNodes.delete(new File(System.getenv("STUB_NODES")));
		ERR.delete();
	}

	/**
	 * The node comes last in ntClusterProcess's arguments; here the node is named first and the
	 * parameters follow.
	 */
	static int run(String command, String node, String... params) {
		return ssntClusterSpecificw32.ntClusterProcess(command, params, node);
	}

	@Test
	public void logIsReplayedOnEveryOtherWindowsNode() throws Exception {
		// C:\ora\x\f on this machine is read from STUB_NODES/local/C$/ora/x/f.
		testNodes.write(testNodes.node("local", "/C$/ora/x/f"), "payload");
		// "ora\y" has no drive, so each node logs "expect path" for it, as checked below.
		testNodes.log("createDir|C:\\ora\\x", "copyfile|C:\\ora\\x\\f", "createService|OraSvc|Ora service", "createDir|ora\\y");

		// A null listener is accepted in the listener slot.
		clusterRegister.finalCluster("n1|n2|n3|", 2, 20, 20, null, false);

		for (String node : new String[] { "n2", "n3" }) {
			assertEquals("payload", testNodes.read(testNodes.node(node, "/C$/ora/x/f")));
			assertEquals("stopped\ndescription=Ora service\n", testNodes.read(testNodes.node(node, "/services/OraSvc")));
			// The path error is logged once per node, naming the node.
			assertTrue(testNodes.read(ERR).contains(" Node: " + node + "\n Error String: Internal Error processing parameter expect path"));
		}
		// n1, first in the list, gets nothing.
		assertFalse(testNodes.node("n1", "").exists());
	}

	@Test
	public void fileCommandsReachTheAdminShareOfTheNode() throws Exception {
		testNodes.write(testNodes.node("local", "/C$/src"), "s");
		assertEquals(0, run("createDirRecurse", "n1", "C:\\ora\\x"));
		assertTrue(testNodes.node("n1", "/C$/ora/x").isDirectory());
		// A *Node command acts only when its last parameter names the node being served: here n1
		// is served and named, so the copy is made.
		assertEquals(0, run("copyFileNode", "n1", "C:\\ora\\x\\a", "C:\\src", "n1"));
		// Naming n2 while serving n1 skips the copy, yet 0 is still returned.
		assertEquals(0, run("copyFileNode", "n1", "C:\\ora\\x\\c", "C:\\src", "n2"));
		assertEquals(0, run("createDirNode", "n1", "C:\\ora\\w", "n2"));
		assertFalse(testNodes.node("n1", "/C$/ora/x/c").exists());
		assertFalse(testNodes.node("n1", "/C$/ora/w").exists());
		// moveFile renames a to b on the node.
		assertEquals(0, run("moveFile", "n1", "C:\\ora\\x\\a", "C:\\ora\\x\\b"));
		assertEquals("s", testNodes.read(testNodes.node("n1", "/C$/ora/x/b")));
		assertEquals(0, run("removeFileNode", "n1", "C:\\ora\\x\\b", "n2"));
		// Both removals name n2, so b is still there afterwards.
		assertEquals(0, run("removeDirNode", "n1", "C:\\ora", "n2"));
		assertTrue(testNodes.node("n1", "/C$/ora/x/b").exists());
		assertEquals(0, run("removeFileNode", "n1", "C:\\ora\\x\\b", "n1"));
		// The folder is empty once b is gone, so it can be removed.
		assertEquals(0, run("removeDirNode", "n1", "C:\\ora\\x", "n1"));
		assertFalse(testNodes.node("n1", "/C$/ora/x").exists());
		// Missing parents y are created along with z.
		assertEquals(0, run("createDirNode", "n1", "C:\\ora\\y\\z", "n1"));
		// Removes C:\ora with everything still under it.
		assertEquals(0, run("removeDirRecurse", "n1", "C:\\ora"));
		assertFalse(testNodes.node("n1", "/C$/ora").exists());
		assertFalse(ERR.exists());

		// The lower-case name is accepted, and a failed removal still returns 0 but logs the
		// system error with the node path.
		assertEquals(0, run("removefile", "n1", "C:\\ora\\none"));
		assertTrue(testNodes.read(ERR).contains("Error String: removeFile " + testNodes.node("n1", "/C$/ora/none") + ": No such file or directory"));
	}

	@Test
	public void sharedDrivesAreLeftAloneAndBadCommandsLogged() throws Exception {
		System.setProperty("oracle.installer.cfs", "TRUE");
		// Lists C and D as cluster drives; letters match ignoring case, so the c: below counts.
		System.setProperty("oracle.installer.regdrives", "C,d");
		// A command on a cluster drive returns 1 and creates nothing.
		assertEquals(1, run("createDir", "n1", "c:\\ora"));
		assertFalse(testNodes.node("n1", "/c$/ora").exists());
		// E is not listed, so the folder is made.
		assertEquals(0, run("createDir", "n1", "E:\\ora"));
		assertTrue(testNodes.node("n1", "/E$/ora").isDirectory());
		// moveFile with one parameter has the wrong count; chmod is no known command.
		assertEquals(1, run("moveFile", "n1", "E:\\ora"));
		assertEquals(1, run("chmod", "n1", "E:\\ora"));
		String log = testNodes.read(ERR);
		// The logged remote parameter is node\drive$\path.
		assertTrue(log.contains("Command: createDir Remote parameter: n1\\c$\\ora"));
		assertTrue(log.contains("Command: chmod Remote parameter: n1\\E$\\ora"));
		// The split counts three: the createDir on c:, the short moveFile and chmod.
		assertEquals(3, log.split("Internal Command not found in list Or incorrect arg count").length - 1);
	}

	@Test
	public void serviceLifecycleOnANode() throws Exception {
		File service = testNodes.node("n2", "/services/OraAdv");
		// Name and description come first; the file records type and startType as given.
		assertEquals(0, run("createService", "n2", "OraAdv", "Advanced", "16", "2", "1", "0", "C:\\ora\\bin\\svc.exe", "", "Tcpip", "LocalSystem"));
		assertTrue(testNodes.read(service).startsWith("stopped\ndescription=Advanced\ntype=16\nstartType=2\n"));
		// Start, stop and delete move the file between running, stopped and gone, with no error
		// logged.
		run("startService", "n2", "OraAdv");
		assertTrue(testNodes.read(service).startsWith("running\n"));
		run("stopService", "n2", "OraAdv");
		assertTrue(testNodes.read(service).startsWith("stopped\n"));
		run("deleteService", "n2", "OraAdv");
		assertFalse(service.exists());
		assertFalse(ERR.exists());
		// Starting a deleted service fails and is logged.
		run("startService", "n2", "OraAdv");
		assertTrue(testNodes.read(ERR).contains("Command: startService"));
	}

	@Test
	public void homeOnAClusterDriveIsShared() {
		OiicInstallSession session = new OiicInstallSession();
		session.setSessionVariable(OiicSessionContext.ORACLE_HOME_VAR_NAME, "D:\\ora\\home");
		Vector inputs = new Vector();
		inputs.addElement(new OiilActionInputElement("installSession", session));
		String[] hosts = { "n1", "n2" };
		String root = "HKEY_LOCAL_MACHINE";

		// With no CFSDRIVE value in the registry, D:\ora is not shared.
		assertFalse(chkShared.isShared("D:\\ora", hosts, inputs));
		// Once CFSDRIVE lists c and d, a home on D: counts as shared.
		OiipwWin32NativeCalls.RegSetValue(root, "System\\CurrentControlSet\\Services\\ocfs\\parameters\\cfsdrive", "CFSDRIVE", "c,d");
		assertTrue(chkShared.isShared("D:\\ora", hosts, inputs));
		// The drive list is also published in oracle.installer.regdrives and split at the comma by
		// getRegDrives.
		assertEquals("c,d", System.getProperty("oracle.installer.regdrives"));
		assertArrayEquals(new String[] { "c", "d" }, chkShared.getRegDrives());
		// Key names match ignoring case, so "services" and "Services" name the same key.
		assertTrue(OiipwWin32NativeCalls.RegKeyExists(root, "System\\CurrentControlSet\\services\\ocfs\\parameters\\oraclehomeloc"));
		session.setSessionVariable(OiicSessionContext.INVENTORY_LOCATION, "C:\\oraInventory");
		session.setSessionVariable(OiicSessionContext.ORACLE_HOME_VAR_NAME, "E:\\ora\\home");
		// E is not listed, so a home there is not shared.
		assertFalse(chkShared.isShared("E:\\ora", hosts, inputs));
	}
}

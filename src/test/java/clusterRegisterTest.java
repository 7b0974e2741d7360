/*
 * Checks that the register is held once per getClusterRegister and released once per
 * releaseClusterRegister: lines written while any hold remains reach installCluster.log, a line
 * written after the last release is dropped, and getting the register again appends rather than
 * truncating. It also runs main and checks what main leaves in the system properties.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class clusterRegisterTest {

	@Test
	public void linesReachTheLogAcrossReopeningsAndTheLastReleaseClosesIt() throws Exception {
		testNodes.LOG.delete();
		clusterRegister first = testNodes.log("createDir|/a");
		// A second hold on the same register; testNodes.log already took the first.
		clusterRegister.getClusterRegister().writeClusterLog("copyfile|/a/f");
		clusterRegister.releaseClusterRegister();
		// One hold remains after the release above, so this line still lands.
		first.writeClusterLog("removeFile|/a/g");
		clusterRegister.releaseClusterRegister();
		first.writeClusterLog("dropped after the last release");
		// Getting the register again reopens the log and appends, as the expected text shows.
		testNodes.log("removeDir|/a");
		clusterRegister.releaseClusterRegister();
		assertEquals("createDir|/a\ncopyfile|/a/f\nremoveFile|/a/g\nremoveDir|/a\n", testNodes.read(testNodes.LOG));
	}

	@Test
	public void manualRunEndsWithTheSharedCheckRecorded() {
		// main sets scratchPath to C:\temp, so the old value is saved and put back for the other
		// tests.
		String scratch = System.getProperty("oracle.installer.scratchPath");
		try {
			clusterRegister.main(new String[0]);
			assertEquals("FALSE", System.getProperty("oracle.installer.cfs"));
			assertEquals("C:" + File.separatorChar + "temp", System.getProperty("oracle.installer.scratchPath"));
		} finally {
			System.setProperty("oracle.installer.scratchPath", scratch);
		}
	}
}

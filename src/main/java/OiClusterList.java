/**
 * The node list the installer was given, as finalCluster takes it ("n1|n2|"), from the system
 * property oracle.installer.clusterList; null when it is unset.
 */
public class OiClusterList {

	/**
	 * Read afresh on each call, so a value set later, as clusterSetupExample does, is seen;
	 * nothing is parsed or checked here.
	 */
	public static String getClusterList() {
		return System.getProperty("oracle.installer.clusterList");
	}
}

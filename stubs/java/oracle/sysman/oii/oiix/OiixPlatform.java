package oracle.sysman.oii.oiix;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiixPlatform {

	public static final int WIN32 = 912;
	public static final int LINUX = 1;
	public static final int WINDOWS_GROUP = 1;
	public static final int UNIX_GROUP = 2;

	/** The id in the system property oii.platform, else this machine's. */
	public static int getCurrentPlatform() {
		int own = System.getProperty("os.name").startsWith("Windows") ? WIN32 : LINUX;
		return Integer.getInteger("oii.platform", own).intValue();
	}

	public static int getPlatGroup(int platform) {
		return platform == WIN32 ? WINDOWS_GROUP : UNIX_GROUP;
	}

	public static String getPlatGroupCommonName(int group) {
		return group == WINDOWS_GROUP ? "WINDOWS" : "UNIX";
	}
}

package oracle.sysman.oii.oiip.osd.win32;

import java.util.Hashtable;

/*
 * Stand-in for the installer that loads these actions: its Win32 registry calls, over a registry
 * held in memory. Keys and value names are matched ignoring case, as the registry does.
 */
public class OiipwWin32NativeCalls {

	private static Hashtable s_keys = new Hashtable();

	private static Hashtable values(String root, String key, boolean create) {
		String name = (root + "\\" + key).toLowerCase();
		if (create && !s_keys.containsKey(name))
			s_keys.put(name, new Hashtable());
		return (Hashtable) s_keys.get(name);
	}

	public static synchronized boolean RegKeyExists(String root, String key) {
		return values(root, key, false) != null;
	}

	/** The data of the value; an exception when the key or the value is missing. */
	public static synchronized String RegGetValue(String root, String key, String name) throws Exception {
		Hashtable vals = values(root, key, false);
		if (vals == null || !vals.containsKey(name.toLowerCase()))
			throw new Exception("registry value not found: " + key + "\\" + name);
		return (String) vals.get(name.toLowerCase());
	}

	/** Sets the value, creating the key when missing. */
	public static synchronized void RegSetValue(String root, String key, String name, String data) {
		values(root, key, true).put(name.toLowerCase(), data);
	}
}

package oracle.sysman.oii.oiix;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiixInstantiateString {

	/** Replaces each placeholder in str by the value at the same index. */
	public static String processString(String str, String[] placeholders, String[] values) {
		for (int i = 0; i < placeholders.length; i++)
			str = str.replace(placeholders[i], values[i]);
		return str;
	}
}

package oracle.sysman.oii.oiix;

import java.util.StringTokenizer;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiixFunctionOps {

	/** The pieces of str between separators; none for a null str. */
	public static String[] explodeString(String str, String separator) {
		StringTokenizer tk = new StringTokenizer(str == null ? "" : str, separator);
		String[] pieces = new String[tk.countTokens()];
		for (int i = 0; i < pieces.length; i++)
			pieces[i] = tk.nextToken();
		return pieces;
	}
}

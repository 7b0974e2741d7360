package oracle.sysman.oii.oiix;

import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiixVectorOps {

	/** The index of the input element named name; -1 when there is none or the vector is null. */
	public static int vectIndexOf(Vector vect, String name) {
		for (int i = 0; vect != null && i < vect.size(); i++) {
			if (name.equals(((OiilActionInputElement) vect.elementAt(i)).getName()))
				return i;
		}
		return -1;
	}
}

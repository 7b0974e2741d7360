package oracle.sysman.oii.oiic;

import java.util.Hashtable;

import oracle.sysman.oii.oiis.OiisVariable;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiicInstallSession {

	private Hashtable m_vars = new Hashtable();

	public OiisVariable getSessionVariable(String name) {
		return (OiisVariable) m_vars.get(name);
	}

	public void setSessionVariable(String name, Object value) {
		m_vars.put(name, new OiisVariable(value));
	}
}

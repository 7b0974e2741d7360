package oracle.sysman.oii.oiis;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiisVariable {

	private Object m_value;

	public OiisVariable(Object value) {
		m_value = value;
	}

	public Object getValue() {
		return m_value;
	}
}

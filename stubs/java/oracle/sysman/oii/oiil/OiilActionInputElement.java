package oracle.sysman.oii.oiil;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiilActionInputElement {

	private String m_name;
	private Object m_object;

	public OiilActionInputElement(String name, Object object) {
		m_name = name;
		m_object = object;
	}

	public String getName() {
		return m_name;
	}

	public Object getObject() {
		return m_object;
	}
}

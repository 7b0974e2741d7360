package oracle.sysman.oii.oiif.oiifr;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public interface OiifrProgressActionListener {
	public void setStatus(String status);
}

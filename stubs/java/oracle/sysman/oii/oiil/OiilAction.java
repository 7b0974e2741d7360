package oracle.sysman.oii.oiil;

import java.util.Vector;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public interface OiilAction {
	public String getDescription(Vector params);
	public void installAction(Vector invars, Vector outvars) throws OiilActionException;
	public void deinstallAction(Vector invars, Vector outvars) throws OiilDeinstallException;
	public void saveAndInstallAction(Vector v1, Vector v2, Vector v3) throws OiilActionException;
	public void saveAndDeinstallAction(Vector v1, Vector v2, Vector v3, Vector v4) throws OiilDeinstallException;
	public void undoInstallAction(Vector v1, Vector v2, Vector v3) throws OiilUndoException;
	public void undoDeinstallAction(Vector v1, Vector v2, Vector v3, Vector v4) throws OiilUndoException;
	public void commitInstallAction(Vector v1, Vector v2, Vector v3, Vector v4) throws OiilCommitException;
	public void commitDeinstallAction(Vector v1, Vector v2, Vector v3) throws OiilCommitException;
}

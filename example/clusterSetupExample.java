/*
 * Runs finalClusterSetup by hand the way the installer would. It publishes the scratch path and
 * node list as system properties and builds a session holding the home and an inventory folder
 * under the scratch path. It then records each standard-input line in the cluster register before
 * calling the action; that order matters, since the action works from what the register holds.
 * Finally it prints the action's description, status messages and outputs, and the
 * oracle.installer.cfs property the action leaves behind.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import oracle.sysman.oii.oiic.OiicInstallSession;
import oracle.sysman.oii.oiic.OiicSessionContext;
import oracle.sysman.oii.oiif.oiifr.OiifrProgressActionListener;
import oracle.sysman.oii.oiil.OiilActionInputElement;

/**
 * Does the installer's part for the finalClusterSetup action, and no more:
 * java -cp target/classes clusterSetupExample SCRATCH HOME NODES install|deinstall
 * with the action lines (createDir|/u01/app/x, copyfile|/u01/app/x/f, ...) on standard input.
 */
public class clusterSetupExample {

	public static void main(String args[]) throws Exception {
		// matches needs the whole argument to match, so "Install" or "installer" is refused, and
		// any count but four also exits with status 2 before anything is set.
		if (args.length != 4 || !args[3].matches("install|deinstall")) {
			System.err.println("usage: clusterSetupExample SCRATCH HOME NODES install|deinstall < action lines");
			System.exit(2);
		}
		// The tests find the register's log, installCluster.log, directly under this path, so it
		// is set before getClusterRegister is called below.
		System.setProperty("oracle.installer.scratchPath", args[0]);
		// The installer publishes the node list it was given, unless one is set already.
		if (System.getProperty("oracle.installer.clusterList") == null)
			System.setProperty("oracle.installer.clusterList", args[2]);

		OiicInstallSession session = new OiicInstallSession();
		session.setSessionVariable(OiicSessionContext.ORACLE_HOME_VAR_NAME, args[1]);
		// With SCRATCH /tmp/s the inventory becomes /tmp/s/oraInventory.
		session.setSessionVariable(OiicSessionContext.INVENTORY_LOCATION, args[0] + File.separatorChar + "oraInventory");

		// The installer's own file actions record each line; finalCluster releases the register.
		clusterRegister register = clusterRegister.getClusterRegister();
		// Read until end of input; every line, blank ones included, goes to the register
		// unchanged.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
			register.writeClusterLog(line);

		// The action finds its inputs by these names, so their spelling must stay as is;
		// selectedNodes takes the same form as the node list, such as n1|n2|.
		Vector invars = new Vector();
		invars.addElement(new OiilActionInputElement("installSession", session));
		invars.addElement(new OiilActionInputElement("selectedNodes", args[2]));
		invars.addElement(new OiilActionInputElement("ProgressListener", new OiifrProgressActionListener() {
			public void setStatus(String status) {
				System.out.println("status: " + status);
			}
		}));
		Vector outvars = new Vector();

		finalClusterSetup action = new finalClusterSetup();
		System.out.println(action.getDescription(invars));
		if (args[3].equals("install"))
			action.installAction(invars, outvars);
		else
			action.deinstallAction(invars, outvars);
		// Install leaves one output holding the node list and deinstall leaves none, as
		// finalClusterSetupTest checks.
		for (int i = 0; i < outvars.size(); i++) {
			OiilActionInputElement out = (OiilActionInputElement) outvars.elementAt(i);
			System.out.println("output: " + out.getName() + "=" + out.getObject());
		}
		// Prints null when nothing has set the property.
		System.out.println("oracle.installer.cfs=" + System.getProperty("oracle.installer.cfs"));
	}
}

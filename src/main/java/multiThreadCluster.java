/*
 * Runs one thread's share of the cluster work over the node array it was given, reading the
 * commands vector without changing it. The platform group is looked up once per run. Each node is
 * finished, lists and commands alike, before the next one starts, in array order.
 */
import java.util.Vector;

import oracle.sysman.oii.oiix.OiixPlatform;

/**
 * One thread of finalCluster: serves each of its nodes in turn. On UNIX a node first gets the
 * folder list, the copy list and the remove list, then every command; on WINDOWS every command.
 */
public class multiThreadCluster extends Thread {

	private Vector m_commands;
	private String[] m_nodes;
	private String m_lstF;
	private String m_lstD;
	private String m_lstRm;

	public multiThreadCluster(Vector commands, String[] nodes, String lstF, String lstD, String lstRm) {
		m_commands = commands;
		m_nodes = nodes;
		m_lstF = lstF;
		m_lstD = lstD;
		m_lstRm = lstRm;
	}

	public void run() {
		String osGroup = OiixPlatform.getPlatGroupCommonName(OiixPlatform.getPlatGroup
			(OiixPlatform.getCurrentPlatform()));
		// Any group name other than WINDOWS takes the UNIX path.
		boolean windows = osGroup.compareTo("WINDOWS") == 0;
		for (int i = 0; i < m_nodes.length; i++) {
			if (!windows) {
				ssunixClusterSpecificux.unixClusterDirs(m_lstD, m_nodes[i]);
				ssunixClusterSpecificux.unixClusterTar(m_lstF, m_nodes[i]);
				ssunixClusterSpecificux.unixClusterRm(m_lstRm, m_nodes[i]);
			}
			// Commands go in vector order, and the codes the process calls return are ignored, so
			// a failing command stops neither the later commands nor the later nodes.
			for (int j = 0; j < m_commands.size(); j++) {
				commandObj cmd = (commandObj) m_commands.elementAt(j);
				if (windows)
					ssntClusterSpecificw32.ntClusterProcess(cmd.command, cmd.parameters, m_nodes[i]);
				else
					ssunixClusterSpecificux.unixClusterProcess(cmd.command, cmd.parameters, m_nodes[i]);
			}
		}
	}
}

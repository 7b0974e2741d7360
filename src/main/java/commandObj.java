/**
 * One line of the cluster action log: the control word and its parameters.
 */
public class commandObj {

	public String command;
	/**
	 * The array is kept by reference, not copied, and multiThreadCluster reads both fields
	 * directly for every node.
	 */
	public String[] parameters;

	public commandObj(String command, String[] parameters) {
		this.command = command;
		this.parameters = parameters;
	}
}

/*
 * Keeps the cluster messages in a ListResourceBundle built in code, so every lookup gives the same
 * English text whatever the default locale, with the placeholders left for the caller to fill.
 */
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Messages of the cluster actions. In the progress messages {0} is the node list, and in
 * S_CLUSTER_PROGRESS_MESSAGE_PROG {0} is the block and {1} the count of blocks.
 */
public class OiActionFileRes {

	private static final ResourceBundle s_messages = new ListResourceBundle() {
		protected Object[][] getContents() {
			return new Object[][] {
				{ "finalClusterSetup_desc", "Runs the recorded install actions on the other cluster nodes: %1%" },
				{ "S_CLUSTER_PROGRESS_MESSAGE_START", "Starting the cluster operations on the nodes {0}" },
				{ "S_CLUSTER_PROGRESS_MESSAGE_PROG", "Cluster operations: block {0} of {1}" },
				{ "S_CLUSTER_PROGRESS_MESSAGE_WORK", "Running the cluster operations on the nodes {0}" },
				{ "S_CLUSTER_PROGRESS_MESSAGE_FINAL", "Starting the last cluster operations on the nodes {0}" },
				{ "S_CLUSTER_PROGRESS_MESSAGE_FINISH", "Finished the cluster operations on the nodes {0}" },
			};
		}
	};

	/**
	 * An unknown key makes getString throw MissingResourceException and a null key
	 * NullPointerException, as ResourceBundle does.
	 */
	public static String getString(String key) {
		return s_messages.getString(key);
	}
}

package oracle.sysman.oii.oiic;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiicSessionContext {
	public static final String INVENTORY_LOCATION = "INVENTORY_LOCATION";
	public static final String ORACLE_HOME_VAR_NAME = "ORACLE_HOME";
}

package oracle.sysman.oii.oiil;

/*
 * Stand-in for the installer that loads these actions: its API is served by no registry. Only the
 * members the actions call, and what the example or a test needs to fill it.
 */
public class OiilActionException extends Exception {
}

/*
 * Carries out file operations and Windows service operations on one remote node through native
 * routines loaded from ntCluster.dll. ntClusterProcess chooses the operation from a command name
 * and a parameter count. It turns a local drive path into the node's administrative share path.
 * For file work it reads the oracle.installer.cfs and oracle.installer.regdrives properties to
 * decide whether the node needs the change. A native routine reports failure as a non-empty
 * string, which generateErrorLog appends to installCluster.err in the scratch directory.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import oracle.sysman.oii.oiix.OiixFunctionOps;

public class ssntClusterSpecificw32 {


     static { 
        // Loads the native library once, when the class loads. The directory property is joined
        // straight to the file name, so its value must end with a path separator, and a failed
        // load leaves the class unusable.
        System.load(System.getProperty("oracle.installer.NatLibDir")+"ntCluster.dll");
    }		

	/**
	 * Resolved once, when the class loads, so a later change to the scratch path property is not
	 * seen.
	 */
	static String errDestFile = System.getProperty("oracle.installer.scratchPath") + File.separatorChar + "installCluster.err";
	

    public ssntClusterSpecificw32() {
    }

    /**
     * Returns 1 only for a malformed path or an unmatched command. Errors reported by a native
     * routine are logged but still return 0, so callers learn of them only from the log file.
     */
    public static int ntClusterProcess(String command, String[] params, String node) {

		int retCode=0;
		
		
		String remotePath="";
		String emptyStr="";
		

			// Service commands come first and need no drive path; the node is passed with a
			// trailing "|" as the remoteArray argument.
			if (command.equalsIgnoreCase("createService") && params.length == 2) 
			{
				String errString=ntCreateService( params[0], params[1], node + "|"  );
				if ( errString.length() != 0 ) 
				{	
					generateErrorLog(command, emptyStr,params,node,errString);
				}
				return retCode;
			} 			
			else if (command.equalsIgnoreCase("createService") && params.length == 10) 
			{
				// The ten-argument form reads four numeric service settings from params 2 to 5; a
				// non-numeric value throws NumberFormatException out of this method instead of
				// being logged.
				int sType = Integer.parseInt(params[2]);
				int sStartType = Integer.parseInt(params[3]);				
				int sErrControl = Integer.parseInt(params[4]);
				int sTagId = Integer.parseInt(params[5]);				
							
				String errString=ntCreateServiceAdvanced( params[0], params[1], sType, sStartType, sErrControl, sTagId,params[6],params[7],
								params[8],params[9], node + "|");

				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, emptyStr,params,node,errString);
				}	
				return retCode;			
			}
			if (command.equalsIgnoreCase("deleteService") && params.length == 1) 
			{
				String errString=ntDeleteService( params[0], node + "|" );
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, emptyStr,params,node,errString);
				}	
				return retCode;
			}	

			if (command.equalsIgnoreCase("stopService") && params.length == 1) 
			{
				String errString=ntStopService( params[0], node + "|" );
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, emptyStr,params,node,errString);
				}	
				return retCode;
			}						

			if (command.equalsIgnoreCase("startService") && params.length == 1) 
			{
				String errString=ntStartService( params[0], node + "|" );
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, emptyStr,params,node,errString);
				}	
				return retCode;			
			}									
	
					
			// Every remaining command needs params[0] to be a drive path with its colon at index
			// 1. For example, node "n2" and "C:\app\f" give "n2\C$\app\f". Anything else is logged
			// and returns 1.
			int pathMarker = params[0].indexOf(':');
			if ( pathMarker != -1 && pathMarker == 1) {
				remotePath=node + "\\" + params[0].substring(0,1) + "$" + params[0].substring(2);
			} else {
				generateErrorLog(command, emptyStr,params,node,"Internal Error processing parameter expect path ");					
				return 1;
			}
		

			// Each file operation has two branches. When the cfs property is not TRUE, it runs on
			// every node. When it is TRUE, it runs only if regDriveMatch finds the drive of
			// params[0] outside the listed drives. A request on a listed drive with cfs TRUE
			// matches no branch, so the final else logs it and returns 1. The property is
			// dereferenced directly, so it must already be set.
			if (command.equalsIgnoreCase("copyfile") && !System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE")) 
			{
				
				String errString = copyFileCluster( params[0], remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			else if (command.equalsIgnoreCase("copyfile") && System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") && !regDriveMatch(params)) 
			{
				
				String errString = copyFileCluster( params[0], remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}
			else if (command.equalsIgnoreCase("removefile") && !System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE")) 
			{
				String errString = removeFileCluster( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			else if (command.equalsIgnoreCase("removefile") && System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") && !regDriveMatch(params))
			{
				String errString = removeFileCluster( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}		
			else if ( (command.equalsIgnoreCase("createDir") && !System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE")) ||
					 (command.equalsIgnoreCase("createDirRecurse") && !System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE")) 
					 ) 
			{
				
				
				String errString = createDirCluster ( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			else if ( (command.equalsIgnoreCase("createDir") && System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") && !regDriveMatch(params))||
					 (command.equalsIgnoreCase("createDirRecurse") && System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") && !regDriveMatch(params) )
					 )
			{
				String errString = createDirCluster ( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}		
			else if (command.equalsIgnoreCase("removeDir") && !System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE")) 
			{
				String errString = removeDirCluster( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}		
			else if (command.equalsIgnoreCase("removeDir") && System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") && !regDriveMatch(params)) 
			{
				String errString = removeDirCluster( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			else if (command.equalsIgnoreCase("removeDirRecurse")  && !System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") ) 
			{
				String errString = removeDirRecurseCluster( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}		
			else if (command.equalsIgnoreCase("removeDirRecurse") && System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") && !regDriveMatch(params) )
			{
				String errString = removeDirRecurseCluster( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}		
			else if (command.equalsIgnoreCase("createDirNode") && params.length == 2 && params[1].equalsIgnoreCase(node)) 
			{
				String errString=createDirCluster ( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			else if (command.equalsIgnoreCase("createDirNode") && params.length == 2)
			{
				// The line names another node, so nothing is done on this one.
				return retCode;
			}		
			else if (command.equalsIgnoreCase("copyFileNode") && params.length == 3 && params[2].equalsIgnoreCase(node)) 
			{
				// copyFileNode copies the local file in params[1] to the share path built from
				// params[0].
				String errString=copyFileCluster (params[1], remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			else if (command.equalsIgnoreCase("copyFileNode") && params.length == 3) 
			{
				// The line names another node, so nothing is done on this one.
				return retCode;
			}
			else if (command.equalsIgnoreCase("removeDirNode") && params.length == 2 && params[1].equalsIgnoreCase(node)) 
			{
				String errString=removeDirCluster ( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			else if (command.equalsIgnoreCase("removeDirNode") && params.length == 2)
			{
				// The line names another node, so nothing is done on this one.
				return retCode;
			}		
			else if (command.equalsIgnoreCase("removeFileNode") && params.length == 2 && params[1].equalsIgnoreCase(node)) 
			{
				String errString=removeFileCluster ( remotePath);
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			else if (command.equalsIgnoreCase("removeFileNode") && params.length == 2)
			{
				// The line names another node, so nothing is done on this one.
				return retCode;
			}			
			else if (command.equalsIgnoreCase("moveFile") && params.length == 2 
					&& !System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") ) {
				// The destination is converted the same way as params[0] but without the colon
				// check, so params[1] must also start with a drive letter and a colon.
				String errString= moveFileCluster ( remotePath, node + "\\" + params[1].substring(0,1) + "$" + params[1].substring(2) );
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}
			else if (command.equalsIgnoreCase("moveFile") && params.length == 2 
					&& System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE") && !regDriveMatch(params)  ) 
			{
				String errString= moveFileCluster ( remotePath, node + "\\" + params[1].substring(0,1) + "$" + params[1].substring(2) );
				if ( errString.length() != 0 ) 
				{
					generateErrorLog(command, remotePath,params,node,errString);
				}	
				return retCode;
			}			
			
			// ERROR
			
			else {
				generateErrorLog(command, remotePath,params,node,"Internal Command not found in list Or incorrect arg count");
				return 1;					
			}
				
    }

	/**
	 * Compares the drive letter of params[0], ignoring case, with each comma-separated entry of
	 * oracle.installer.regdrives. For example, "C,D" and "d:\x" give true. The property must be
	 * set and params[0] must not be empty.
	 */
	public static boolean regDriveMatch(String[] params) {
		String[] regDrives = OiixFunctionOps.explodeString ( System.getProperty("oracle.installer.regdrives") , "," );
		for (int i=0;i< regDrives.length;i++) {
			if (regDrives[i].equalsIgnoreCase(params[0].substring(0,1))) {
				return true;
			}
		}
			
		return false;
	}
	
    /**
     * Synchronized on the class, so records from concurrent calls do not interleave in the shared
     * file. The file is opened in append mode with auto-flush and closed after each record; if it
     * cannot be opened, the error is dropped without notice.
     */
    public synchronized static void generateErrorLog(String command, String remotePath,String[] params,String node,String errString) {
	
		PrintWriter pw= null;
		
		try {
			pw = new PrintWriter(new FileOutputStream(errDestFile,true), true);
		} catch (IOException ioe) {
			pw = null;
		}
		
		if( pw != null)
		{
			pw.println("**********************************************************" );
			pw.println("Command: "+ command + " Remote parameter: " +remotePath);
			for (int index=0;index<params.length;index++) {
				pw.println(" Params #" + index + ": " + params[index]);
			}
            pw.println("");
            pw.println(" Node: " + node);
            pw.println(" Error String: " + errString);
            pw.println("**********************************************************");
			pw.close();
		}
	
    }

    /**
     * ntClusterProcess treats an empty result from these native routines as success and any other
     * text as the error message to log.
     */
    public native static String copyFileCluster(String localCopyFile, String remoteCopyFile);

    public native static String removeFileCluster(String remoteCopyFile);

    public native static String createDirCluster(String remoteDir);

    public native static String removeDirCluster(String remoteDir);

    public native static String removeDirRecurseCluster(String remoteDir);

    public native static String moveFileCluster(String sourceFile, String destFile);

    /**
     * The service routines receive their target as a remoteArray string made of the node name plus
     * "|".
     */
    public native static String ntCreateService( String remoteDriver, String remoteDesString, String remoteArray);

    public native static String ntCreateServiceAdvanced( String remoteDriver, String remoteDesString, int serviceType, 
			int sStartType, int sErrControl, int sTagId,String remoteBinaryPath, 
			String remoteLoadOrderGroup, String remoteDependencies, String remoteServiceStartName,
			String remoteArray);

    public native static String ntDeleteService( String remoteUserName, String remoteArray);

    public native static String ntStartService( String remoteOptionString, String remoteArray);

    public native static String ntStopService( String remoteOptionString, String remoteArray);
}

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiic.OiicInstallSession;
import oracle.sysman.oii.oiic.OiicSessionContext;
import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiip.osd.win32.OiipwWin32NativeCalls;
import oracle.sysman.oii.oiis.OiisVariable;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixVectorOps;

/**
 * Checks whether a directory is visible to every node of a cluster. On Win32 the OCFS drive list
 * in the registry decides; elsewhere a file is written locally and read back through rsh on the
 * other nodes.
 */
public class chkShared {

    public static final String CFSFILENAME = "CFSFileName";
    public static final String CFSFILECONTENT = "This is CFS test file content";

    
    /**
	 * Gets directory to work on from installation steps
	 * 
	 * @param inputFileName - simple file containing valid steps
	 * @return directory to work on for sharing check
	 */
	public String getDirectory(String inputFileName) {
    	// Returns the first parameter of the first createDir or createDirRecurse line in the steps
    	// file, whose fields are separated by "|". Returns null if the file cannot be opened, a
    	// read fails, or no such line exists.
    	BufferedReader stepReader=null;
    	
    	try {
    		stepReader = new BufferedReader(new FileReader(inputFileName));
    	} catch (FileNotFoundException fnf){
    		return null;
    	} catch(IOException ioe){
    		return null;
    	}
    	 
		String line=null;
		try {
			line = stepReader.readLine();
		} catch(IOException ioe){
			return null;
		}

		while (line != null) {
		StringTokenizer lineTokens = new StringTokenizer(line, "|");
		commandObj controlCmd=null;

		// The next line must be read before continue, or the loop would test the same line
		// forever.
		if(lineTokens.countTokens() < 2) {	// should have control word and at least one parameter
			// control word or parameter is missing, skip the line
			try{
				line=stepReader.readLine();
			} catch (IOException ioe) {
				return null;
			}
			continue;
		}

		String command = lineTokens.nextToken();	// control word
		int paramCnt = lineTokens.countTokens() ;	// total parameters
		// Only parameters are trimmed; the control word is matched case-insensitively but keeps
		// any surrounding spaces.
		String[] parameters = new String[paramCnt];		// designed in this way to handle future, unknown, different number of parameters

		for(int i = 0; i< paramCnt; i++){	// assign parameters
				parameters[i] = lineTokens.nextToken().trim();	// get parameter and place into parameters vector
		}

		controlCmd = new commandObj(command, parameters);
		if(controlCmd.command.equalsIgnoreCase("createDir") || controlCmd.command.equalsIgnoreCase("createDirRecurse")) {
			// parameters[0] always exists here, because lines with fewer than two tokens were
			// skipped.
			try { stepReader.close(); } catch (IOException ioe) { }
			return(controlCmd.parameters[0]);
		}
		try{
			line=stepReader.readLine();
		} catch (IOException ioe) {
			return null;
		} 										
		} // read next line readLine
		try { stepReader.close(); } catch (IOException ioe) { }
    return(null);
    }
	
    /**
     * Returns false for a null host array, fewer than two hosts or a null directory. Otherwise the
     * Win32 registry decides, or a test file placed beside the Oracle home must be readable with
     * identical content from every other host.
     */
    public static synchronized boolean isShared(String pTestDir, String[] hostArray, Vector actionInputs)
    {
	if (hostArray != null)
	{
	    if((hostArray.length == 0) || (hostArray.length == 1))
	    {
		return false;
	    }
	} else
	    return false;

	if(pTestDir == null)
	{
	    // No filesystem to test, return not shared
	    return(false);
	}

        int i = 0;
        int plat=OiixPlatform.getCurrentPlatform();
        boolean retVal=false;

        OiicInstallSession installSession = (OiicInstallSession)retItem(actionInputs, "installSession");

        String srcDir=null;
        String orclHomeStr=null;

        if(installSession!=null) {
              OiisVariable varObt=installSession.getSessionVariable(OiicSessionContext.INVENTORY_LOCATION);
              if(varObt!=null)
                      srcDir=(String)varObt.getValue();

              varObt=installSession.getSessionVariable(OiicSessionContext.ORACLE_HOME_VAR_NAME);
              if(varObt!=null)
                      orclHomeStr=(String)varObt.getValue();
        }

        if (plat == 912) {	// Win32
	    if (srcDir != null) {
		StringTokenizer invTokenizer = new StringTokenizer(srcDir, ":");
		invTokenizer.nextToken();
	    }

            if(orclHomeStr != null)
            {
                StringTokenizer oraclehomeTokenizer = new StringTokenizer(orclHomeStr, ":");
                // The drive is the text before the first ':', so "C:\oracle\home" gives "C". It
                // matches a CFSDRIVE entry only when that entry has no colon or spaces, as in
                // "c,d".
                String homeDrive=oraclehomeTokenizer.nextToken();

                String rootKey = "HKEY_LOCAL_MACHINE";
		String pathKey = "System\\CurrentControlSet\\Services\\ocfs\\parameters\\cfsdrive";
                //check if the cfsdrive key exists in registry
                boolean regKeyExists = false;
                try {
                    regKeyExists = OiipwWin32NativeCalls.RegKeyExists(rootKey,pathKey);
                } catch(Exception e) {

                }
                if (regKeyExists)
                    {
                // get the drives from the ocfs cfsdrive registry key
                // and publish them as a system property
                String drives = null;
                try{
                    drives = OiipwWin32NativeCalls.RegGetValue(rootKey, pathKey, "CFSDRIVE");
                }
                catch(NullPointerException e)
                {
                    return false;
                }
                catch(Exception ee)
                {
                    return false;
                }

                System.setProperty("oracle.installer.regdrives", drives);
                // parse drives and see which one matches the home drive

                StringTokenizer driveTokenizer = new StringTokenizer(drives, ",");
                int countTokens=driveTokenizer.countTokens();
		String cfsdrives[] = new String[countTokens];

                for(int index = 0;index < countTokens; index++)
                    cfsdrives[index] = driveTokenizer.nextToken();
                setRegDrives(cfsdrives);

                if( countTokens > 0 )
                {
                    //Iterate through the drives to see if we have a match
                    for( int index = 0; index < countTokens; index++ )
                    {
                        if(homeDrive.equalsIgnoreCase(cfsdrives[index]))
                        {
                            String homeLocKey = "System\\CurrentControlSet\\services\\ocfs\\parameters\\oraclehomeloc";
                            try{
				// Failure to record the home location is ignored; a drive match still returns
				// true.
				OiipwWin32NativeCalls.RegSetValue( rootKey,homeLocKey,orclHomeStr," ");
                            }
                            catch(Exception e)
                            {

                            }
                            return true; // return cfs
		
                        }
                    }
                   return false;
                }
                       else return false;

                }// end if reg key exists
                        else {  return false;
                } // end else

         }//if(orclHomeStr != null)
         else
             return false;
        }//end if Win32


	// The millisecond suffix gives each run its own file name.
	String testFile = CFSFILENAME+String.valueOf(System.currentTimeMillis());
        if (orclHomeStr != null) {
            String dir=null;

            // dir is the parent of the Oracle home, separator included: "/u01/app/oracle" gives
            // "/u01/app/". A home ending in the separator is used as is. A home with no separator
            // gives an empty dir, so the file lands in the working directory.
            if (orclHomeStr.endsWith(File.separator))
                dir=orclHomeStr;
            else {
                int end = orclHomeStr.lastIndexOf(File.separator) + 1;
                dir = orclHomeStr.substring(0, end);
            }

            String testFilePath = dir + testFile;

            // Create clusterspecific object that file removal can be used
            ssunixClusterSpecificux osUtil = new ssunixClusterSpecificux();
            String[] paramRemove = new String[1];
	    paramRemove[0] = testFilePath;

	    // Any leftover copy is removed on every host first, so an old file cannot make the check
	    // pass.
	    for (i = 0; i < hostArray.length; i++) {
		osUtil.unixClusterProcess("removefile", paramRemove, hostArray[i]);
	    }

            File testFileObj = new File(testFilePath);
            // Step 1: Create the test file on the specified node
            try {
                FileOutputStream fos = new FileOutputStream(testFileObj);
                fos.write(CFSFILECONTENT.getBytes());
                fos.close();
            } catch (Exception e) {
                // A failed write is only printed; the remote reads then fail and the result is
                // false.
                e.printStackTrace();
            }

            // Step 2: open the test file on the other nodes of the cluster

	    // The default return value of the function
            retVal = true;

	    // Use this as the base host
	    String baseHost = hostArray[0];

	    for (i = 0; i < hostArray.length; i++) {
		// The file was written by this process, which is treated as the first host, so entries
		// equal to it are not checked.
		if (hostArray[i].compareTo(baseHost) == 0)
		    continue;

		String command = null;
		Process procClusterNodes = null;
		int waitRes = 0;
		int exitVal = 255;

		// Do a cat and test the return value
		command = "rsh -n " + hostArray[i] + " /bin/cat " +
								testFilePath;

		Runtime clusterRt = Runtime.getRuntime();

		try {
		    // A host counts as sharing only if rsh exits 0 and the first output line equals
		    // CFSFILECONTENT exactly. Any failure sets false, but the remaining hosts are still
		    // tried.
		    procClusterNodes = clusterRt.exec(command);
		} catch (Exception e) {
		    retVal = false;
		}
		if (procClusterNodes == null) {
		    retVal = false;
		    continue;
		}
		try {
		    waitRes = procClusterNodes.waitFor();
		} catch (Exception e) {
		    retVal = false;
		}
		if(waitRes != 0) {
		    retVal = false;
		}

		exitVal = procClusterNodes.exitValue();
		if(exitVal != 0) {
		    retVal = false;
		}

		// compare the returned output with what we expect
		try {
		    BufferedReader catOutput = new BufferedReader(new
				    InputStreamReader(procClusterNodes.getInputStream()));

		    String firstLine = null;

		    if((firstLine=catOutput.readLine()) != null) {
			if (firstLine.compareTo(CFSFILECONTENT) != 0) {
			    retVal = false;
			}
			catOutput.close();
		    } else
			retVal = false;
		} catch (Exception e){
		    retVal = false;
		}
		procClusterNodes.destroy();
            } // for .. loop hostArray loop

            // Step3: Delete the testFile
            testFileObj.delete();
        } // if op_home != null

	// Off Win32 with no Oracle home this is still false.
	return(retVal);
    }

    public static String[] s_regDrives = null;

    /**
     * Set the drives in the registry to this object
     * @param drives
     */
    private static void setRegDrives(String[] drives)
    {
	chkShared.s_regDrives = drives;
    }

    public static String[] getRegDrives()
    {
	return s_regDrives;
    }

	/**
	 * Returns the object of the action input named itemName, or null when no element has that
	 * name.
	 */
	static Object retItem(Vector actionInputs, String itemName) {
		int val=OiixVectorOps.vectIndexOf(actionInputs, itemName);
		if(val==-1)
			return null;
		return (((OiilActionInputElement)actionInputs.elementAt(val)).getObject());
	}
}

/*
 * Appends cluster action lines to installCluster.log in the installer scratch directory through a
 * reference-counted shared writer, then replays that log on the other cluster nodes. finalCluster
 * counts the log's lines, splits them into blocks of up to MAXVECTORSIZE lines and parses each
 * line as a control word followed by "|"-separated parameters. On Windows every parsed command
 * goes into a shared Vector; on UNIX without CFS, copy, directory and removal entries go to three
 * list files instead. For each block it spreads the nodes after the first over multiThreadCluster
 * threads, which get the Vector and the list paths, waits for them, then empties the Vector and
 * lists for the next block.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiif.oiifr.OiifrProgressActionListener;
import oracle.sysman.oii.oiix.OiixPlatform;

public class clusterRegister {

        /**
	 * main method for testing purposes
	 */
	public static void main(String args[]) {
		// Puts test values straight into the system properties, because openClusterRegister and
		// finalCluster build every file path from oracle.installer.scratchPath.
		Hashtable initProps=System.getProperties();
		initProps.put("oracle.installer.scratchPath","C:"+File.separatorChar+"temp");
		initProps.put("oracle.installer.NatLibDir","C:"+File.separatorChar+"temp"+File.separatorChar);

		System.out.println("clusterRegister.finalCluster(ops1)");

        	System.out.println(System.getProperty("oracle.installer.scratchPath"));
        	System.out.println(System.getProperty("oracle.installer.NatLibDir"));
		String[] sharedNodes=new String[]{ "ops1-nt", "ops2-nt"} ;

		// isShared is static, so the instance is only the call's receiver; the null third argument
		// means no install session is looked up.
		chkShared cs=new chkShared();
        String testDir="C:\\temp";
		boolean ret=cs.isShared(testDir, sharedNodes, null);
		// finalCluster reads oracle.installer.cfs on UNIX with no null check, so it has to be set
		// before that call.
		if (ret) {
	    		System.setProperty("oracle.installer.cfs","TRUE");
		} else {
	    		System.setProperty("oracle.installer.cfs","FALSE");
		}

		// The trailing "|" is required: finalCluster drops the last character, so
		// "ops1-nt|ops2-nt|" becomes two hosts, of which the first is skipped and one is a target.
		String hostnodes ="ops1-nt|ops2-nt|";
		// One thread, the minimum Vector sizes of 20, no progress listener, and the log is kept
		// afterwards.
		clusterRegister.finalCluster(hostnodes, 1, 20, 20,null,false);
	}

	/**
	 *	Singleton object methods
	 */
	private static clusterRegister s_oClusterRegister = null;
	/**
	 * Number of getClusterRegister calls not yet matched by releaseClusterRegister.
	 */
	private static int s_nCountRefs = 0;

	/** Constructor for the clusterRegister object
	*/
	protected clusterRegister() { }

	/** Gets the clusterRegister object
		@return s_oClusterRegister
	*/
	public static clusterRegister getClusterRegister() {
		// The instance and its log writer are created on the first request only; later calls share
		// them.
		if (s_oClusterRegister == null) {
			s_oClusterRegister = new clusterRegister();
			s_oClusterRegister.openClusterRegister();
		}
		// Every call raises the count, so each one has to be paired with one
		// releaseClusterRegister.
		s_nCountRefs++;
	    return s_oClusterRegister;
	}


	/** Releases the clusterRegister object
	*/
	public static void releaseClusterRegister() {
	    s_nCountRefs--;
	    // When the last holder releases, the writer is closed and the instance dropped, so the
	    // next request reopens the log in append mode.
	    if (s_nCountRefs==0) {
		s_oClusterRegister.closeClusterRegister();
		s_oClusterRegister = null;
	    }
	}

	/**
	 * Null when the log file could not be opened; writeClusterLog then discards lines.
	 */
	private PrintWriter m_pw = null;

	private static final String UNIX_COMMON_NAME = "UNIX";
	private static final String DESKTOP_COMMON_NAME = "Desktop";
        private static final String MS_PLATS_COMMON_NAME = "WINDOWS";
	/**
	 * Largest number of log lines handled per block of threads in finalCluster.
	 */
	private static final int MAXVECTORSIZE = 10000;
	private static String OSGroup = "## UNKNOWN ##";
        private static String os;

	static {
	    // Resolved once at class load; finalCluster compares this group name with UNIX and WINDOWS
	    // to choose how lines are handled.
	    OSGroup = OiixPlatform.getPlatGroupCommonName(OiixPlatform.getPlatGroup
			(OiixPlatform.getCurrentPlatform()));
	}

	/** Opens the clusterRegister object
	*/
	private void openClusterRegister(){

		// Same path finalCluster reads as rutaLog, so lines written here are the ones replayed on
		// the other nodes.
		String sLogFilename = System.getProperty("oracle.installer.scratchPath")+File.separatorChar+"installCluster.log";
		try {
	    		// Append mode keeps earlier entries, and autoflush pushes each println to disk so
	    		// the file is complete when finalCluster reads it.
	    		m_pw = new PrintWriter(new FileOutputStream(sLogFilename,true),true);
		}
		catch (IOException e){
	    		m_pw = null;
		}
	}

	/** Closes the clusterRegister object
	*/
	private void closeClusterRegister() {
		if (m_pw!=null){
	    		m_pw.close();
	    		m_pw = null;
		}
	}

	/** Writes to the cluster log
	    @param sExist
	*/
	public void writeClusterLog(String sExist) {
		// Null lines are ignored rather than printed as "null".
		if (m_pw != null && sExist != null)
	    		m_pw.println(sExist);
	}

	/**
	 * Runs the actions logged for the cluster on the other nodes, in blocks of lines spread over threads.
	 * On UNIX without CFS, files to copy, folders to create and files to remove are written to
	 * three separate lists instead of being sent as ordinary commands. On UNIX with CFS the storage
	 * is shared, so no line is sent.
	 */

	public static void finalCluster(String nodes,int totThreads,int size1, int size2, OiifrProgressActionListener progressAdapter,boolean deleteInstall) {

		BufferedReader isLog = null;
		// All four files live in the scratch directory; the three .lst files are rebuilt for every
		// block.
		String fileLog = "installCluster.log"; // Special logfile for actions, to be executed over several nodes.
		String fileLstF = "installFiles.lst";
		String fileLstD = "installDirs.lst";
		String fileLstRm = "installrm.lst";
		String rutaLog = System.getProperty("oracle.installer.scratchPath")+File.separatorChar+fileLog;
		String rutaLstF = System.getProperty("oracle.installer.scratchPath")+File.separatorChar+fileLstF;
		String rutaLstD = System.getProperty("oracle.installer.scratchPath")+File.separatorChar+fileLstD;
		String rutaLstRm = System.getProperty("oracle.installer.scratchPath")+File.separatorChar+fileLstRm;
		int nThreads = totThreads;

		// With no node list there is nothing to replay, so the log is discarded.
		if (nodes == null || nodes.length() == 0) {
			File installLog = new File(rutaLog);
			if(installLog.exists())
		    		installLog.delete();
			return;
		}
		String logLine = null;
		int totLines = 0;
		int rotations = 0;
		int remainder = 0;
		int vecSize = MAXVECTORSIZE;
		int nPerThread=0;
		int nlefThread=0;
		multiThreadCluster[] clObjs;
		PrintWriter streamToClusterF = null;
		PrintWriter streamToClusterD = null;
		PrintWriter streamToClusterRm = null;

		// First pass only counts lines; the file is opened again below to parse them.
		try {
			FileReader isFile = new FileReader(rutaLog);
	    	BufferedReader readFile = new BufferedReader(isFile);
	    	while (readFile.readLine() != null) //Read lines for counting
				totLines++;
			readFile.close();
		} catch (FileNotFoundException fnf) {
	    	return;
		} catch (IOException ioe) {
	    	return;
		}

		// The first line of the last block is excluded from the division. Example: 25000 lines
		// give rotations 2 and remainder 4999, so two full blocks of 10000 and a final loop of
		// 5000 lines; 10000 lines give rotations 0 and remainder 9999; 0 lines give remainder -1,
		// which skips the final loop.
		rotations = (totLines - 1) / vecSize;
		remainder = (totLines - 1) % vecSize;

		// Removes the trailing separator; "a|b|c|" leaves "a|b|c", that is three hosts.
		String tmpNodes = nodes.substring(0,nodes.length()-1);
		StringTokenizer myTk = new StringTokenizer(tmpNodes,"|");
		int numHosts = myTk.countTokens();
		// A single host has no other node to copy to, so the log is deleted and nothing runs.
		if (numHosts <= 1) {
			File installLog = new File(rutaLog);
			if(installLog.exists())
		    		installLog.delete();
			return;
		}
		// numHosts now counts only the target nodes that the tokenizer still holds.
		myTk.nextToken(); // skip the first node
		numHosts--;
		Vector commands = null;

		// Initial capacity and growth step of the command Vector are raised to at least 20.
		if(size1 < 20)
			size1 = 20;
		if(size2 <20)
			size2 = 20;

        // Stale lists are deleted so the append-mode writers below start from empty files.
        File fin = new File(rutaLstF);//Begins creation of the install list using it's streams
        if(fin.exists())
               fin.delete();
		File fid = new File(rutaLstD);
		if(fid.exists())
                fid.delete();

		File flstRm = new File(rutaLstRm);
		if(flstRm.exists())
				flstRm.delete();

		try {
			streamToClusterF = new PrintWriter(new FileOutputStream(rutaLstF,true),true);
		}
		catch(IOException ioe) {
		    return;
		}
		try {
			streamToClusterD = new PrintWriter(new FileOutputStream(rutaLstD,true),true);
		}
		catch(IOException ioe) {
		    return;
		}
		try {
			streamToClusterRm = new PrintWriter(new FileOutputStream(rutaLstRm,true),true);
		}
		catch(IOException ioe) {
		    return;
		}

		commands = new Vector(size1,size2);

		FileReader isFile=null;
		try{
			isFile = new FileReader(rutaLog);
		}
		catch (FileNotFoundException fnf) {
			return;
		}

		isLog = new BufferedReader(isFile);

		// Priming read: logLine holds the first line before the block loops start.
		try {
			logLine = isLog.readLine();
		}
		catch (IOException ioe){
			return;
		}

		int vecPos = 0;
		// Used as the MessageFormat arguments, so {0} in the progress messages is the raw node
		// string.
		String[] paramFinal = new String[1];
		paramFinal[0] = nodes;

		// logLine always holds the next unread line, carried across rotations. Every line, skipped
		// or not, counts toward the vecSize lines of one block.
		for(int i = 0; i < rotations; i++) {
			vecPos = 0;
			while(vecPos < vecSize) {
		    	StringTokenizer lineTokens = new StringTokenizer(logLine,"|");
		    	commandObj controlCmd = null;
		    	if(lineTokens.countTokens() < 2) {
		    		// control word or parameter is missing, skip the line
		    		try {
		    			logLine = isLog.readLine();
		    		} catch (IOException ioe) {
		    			return;
		    		}
		    		vecPos++;
		        	continue;
		    	}
               	String command = lineTokens.nextToken();
				int paramCnt = lineTokens.countTokens();
				String[] parameters = new String[paramCnt];
		    	for(int j = 0; j< paramCnt; j++)
                	parameters[j] = lineTokens.nextToken().trim();
		    	controlCmd = new commandObj(command, parameters);
				// On Windows every parsed line becomes a command for the threads.
				if (OSGroup.compareTo(MS_PLATS_COMMON_NAME) == 0){
					commands.addElement(controlCmd);
					try {
					    logLine = isLog.readLine();
					} catch (IOException ioe) {
						return;
					}
		    	}
		    	else if (OSGroup.compareTo(UNIX_COMMON_NAME) == 0) {
		    		if (!System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE")) {
		            	// check to see if copyfile is present. If yes then list it in a different file
		            	// add all the others to the command vector
		            	if(controlCmd.command.equalsIgnoreCase("copyfile")) {
		                	// Only the first parameter, the path, is listed; the other parameters
		                	// are dropped.
		                	if(streamToClusterF != null)
		                        	streamToClusterF.println(controlCmd.parameters[0]);
		            	} else if(controlCmd.command.equalsIgnoreCase("createDir") || controlCmd.command.equalsIgnoreCase("createDirRecurse")) {
		                	if(streamToClusterD != null)
		                        	streamToClusterD.println(controlCmd.parameters[0]);
		            	} else if (controlCmd.command.equalsIgnoreCase("removeFile")) {
				    		if (streamToClusterRm != null)
						streamToClusterRm.println(controlCmd.parameters[0]);
				} else {
	                		commands.addElement(controlCmd);
		            	}
		        	} // end if not cfs

		        	// The next line is read with or without cfs, or the same line would be parsed again.
		            	try {
		                	logLine = isLog.readLine();
		            	} catch (IOException ioe) {
		                	return;
		            	}
		    	}  // end else if unix
		    	else {
		        	// Any other platform group ends the whole run, leaving later lines
		        	// unprocessed.
		        	System.err.println("UNSUPPORTED OS: " + os + " in OS group: " + OSGroup + " for cluster wide install");
				return;
		    	}

				vecPos++;
		    // end while
			}
			commands.trimToSize();

			// Example: 5 hosts and 2 threads give nPerThread 2 and nlefThread 1, so the first
			// thread takes 3 nodes and the second 2. With at least as many threads as hosts,
			// nThreads drops to numHosts for this and later blocks.
			if(nThreads < numHosts) { // for balancing if number of threads not enough
				nlefThread = numHosts % nThreads;
				nPerThread = numHosts / nThreads;
			} else {
				nThreads = numHosts;
				nPerThread = 1;
			}

			clObjs = new multiThreadCluster[nThreads];

			for(int i2 = 0; i2 < nThreads; i2++) {
				String[] threadNodes;

				int nodeCount = nPerThread;
				if (nlefThread > 0) {
					nodeCount++;
					nlefThread--;
				}
				threadNodes = new String[nodeCount];
				// Takes nodes from myTk in order, so across all threads exactly numHosts nodes are
				// handed out.
				for(int i3 = 0; i3 < nodeCount; i3++)
					threadNodes[i3] = myTk.nextToken();

				if (progressAdapter != null) {
					progressAdapter.setStatus(MessageFormat.format(OiActionFileRes.getString("S_CLUSTER_PROGRESS_MESSAGE_START"), paramFinal));
				}

				// Each thread gets the same Vector and list paths, which is why neither is touched
				// until every thread has been joined.
				clObjs[i2] = new multiThreadCluster(commands, threadNodes, rutaLstF, rutaLstD, rutaLstRm);
				clObjs[i2].start();
			}

			for (int i2 = 0; i2 < nThreads; ++i2) {
				if (progressAdapter != null) {
					// Reports block index i out of rotations.
					progressAdapter.setStatus(MessageFormat.format(OiActionFileRes.getString("S_CLUSTER_PROGRESS_MESSAGE_PROG"), new Object[] { i, rotations } ));
					try {
						// The five-second pause before each join happens only when a progress
						// listener is present.
						Thread.sleep(5000);
					} catch(Exception e) {
					}
				}
				try {
					clObjs[i2].join();
				} catch(InterruptedException ie) {
				}
				if (progressAdapter != null) {
					progressAdapter.setStatus(MessageFormat.format(OiActionFileRes.getString("S_CLUSTER_PROGRESS_MESSAGE_WORK"), paramFinal));
				}
			}

			// The tokenizer is rebuilt because handing out nodes consumed it; the first node is
			// skipped again.
			commands.removeAllElements();
			commands.trimToSize();
			myTk = new StringTokenizer(tmpNodes,"|");
			numHosts = myTk.countTokens();
			myTk.nextToken();
			numHosts--;
			// Lists are closed, deleted and reopened empty, so the next block's lists hold only
			// its own lines.
			if(streamToClusterF != null)
		    	streamToClusterF.close();
			if(streamToClusterD != null)
		    	streamToClusterD.close();
			if(streamToClusterRm != null)
		    	streamToClusterRm.close();
			fin = new File(rutaLstF);
			if(fin.exists())
		    	fin.delete();
			try {
				streamToClusterF = new PrintWriter(new FileOutputStream(rutaLstF,true),true);
			} catch(IOException ioe) {
		    	return;
			}
			fid = new File(rutaLstD);
			if(fid.exists())
		    	fid.delete();
			try {
				streamToClusterD = new PrintWriter(new FileOutputStream(rutaLstD,true),true);
			} catch(IOException ioe) {
		    	return;
			}
			flstRm = new File(rutaLstRm);
			if(flstRm.exists())
		    	flstRm.delete();
			try {
				streamToClusterRm = new PrintWriter(new FileOutputStream(rutaLstRm,true),true);
			} catch(IOException ioe) {
		    	return;
			}
		} // end for i

		int vecRem = 0;
		if(remainder >= 0) {
			myTk = new StringTokenizer(tmpNodes,"|");
			numHosts = myTk.countTokens();
			myTk.nextToken();
			numHosts--;
			// Runs remainder + 1 times, covering the lines left after the full blocks.
			while(vecRem <= remainder) {
				StringTokenizer lineTokens = new StringTokenizer(logLine,"|");
				commandObj controlCmd = null;
				if(lineTokens.countTokens() < 2) {
					// control word or parameter is missing, skip the line
					try {
						logLine = isLog.readLine();
					} catch (IOException ioe) {
						return;
					}
					vecRem++;
		    		continue;
				}
				String command = lineTokens.nextToken();
				int paramCnt = lineTokens.countTokens();
				String[] parameters = new String[paramCnt];
				for(int i = 0; i < paramCnt; i++)
		    		parameters[i] = lineTokens.nextToken().trim();
				controlCmd = new commandObj(command, parameters);
				// Unsupported platform groups stop here, before any command is queued.
				if (OSGroup.compareTo(MS_PLATS_COMMON_NAME) != 0
					&& OSGroup.compareTo(UNIX_COMMON_NAME) != 0){
		        	System.err.println("UNSUPPORTED OS: " + os + " in OS group: " + OSGroup + " for cluster wide install");
					return;
		    	}
		    	if (OSGroup.compareTo(UNIX_COMMON_NAME) == 0) {
		    		if (!System.getProperty("oracle.installer.cfs").equalsIgnoreCase("TRUE")) {
		            	// check to see if copyfile is present. If yes then list it in a different file
		            	// add all the others to the command vector
		            	if(controlCmd.command.equalsIgnoreCase("copyfile")) {
		                	if(streamToClusterF != null)
		                      	streamToClusterF.println(controlCmd.parameters[0]);
		            	} else if(controlCmd.command.equalsIgnoreCase("createDir") || controlCmd.command.equalsIgnoreCase("createDirRecurse")) {
		                	if(streamToClusterD != null)
		                       	streamToClusterD.println(controlCmd.parameters[0]);
		            	} else if (controlCmd.command.equalsIgnoreCase("removeFile")) {
				    		if (streamToClusterRm != null)
						streamToClusterRm.println(controlCmd.parameters[0]);

				} else {
	                		commands.addElement(controlCmd);
		            	}
		        	} // end if not cfs

		        	// The next line is read with or without cfs, or the same line would be parsed again.
		            	try {
		                	logLine = isLog.readLine();
		            	} catch (IOException ioe) {
		                	return;
		            	}
		    	}  // end if unix
				// Only one of the UNIX and Windows branches can apply, so each line is read past
				// exactly once.
				if(OSGroup.compareTo(MS_PLATS_COMMON_NAME) == 0){
					commands.addElement(controlCmd);
					try{
					    logLine = isLog.readLine();
					}catch (IOException ioe){
						return;
					}
		    	}
				vecRem++;
			} // end while
			commands.trimToSize();
			// Same node split as in the full blocks, rebuilt from a fresh tokenizer.
			if(nThreads < numHosts) { // for balancing if number of threads not enough
				nlefThread = numHosts % nThreads;
				nPerThread = numHosts / nThreads;
			} else {
				nThreads = numHosts;
				nPerThread = 1;
			}
			clObjs = new multiThreadCluster[nThreads];
			for(int i = 0; i < nThreads; i++) {
				String[] threadNodes;
				int nodeCount = nPerThread;
				if(nlefThread > 0) {
					nodeCount++;
					nlefThread--;
				}
				threadNodes = new String[nodeCount];
				for(int j = 0; j < nodeCount; j++)
					threadNodes[j] = myTk.nextToken();

				if (progressAdapter != null) {
					progressAdapter.setStatus (MessageFormat.format (OiActionFileRes.getString("S_CLUSTER_PROGRESS_MESSAGE_FINAL"), paramFinal));
				}

				clObjs[i] = new multiThreadCluster(commands, threadNodes, rutaLstF, rutaLstD, rutaLstRm);
				clObjs[i].start();
			}
			for(int i = 0; i < nThreads; i++) {
				if (progressAdapter != null) {
					progressAdapter.setStatus(MessageFormat.format (OiActionFileRes.getString("S_CLUSTER_PROGRESS_MESSAGE_WORK"), paramFinal));
				}

				try {
					clObjs[i].join();
				} catch(InterruptedException ie) {
				}
				if (progressAdapter != null) {
					progressAdapter.setStatus (MessageFormat.format (OiActionFileRes.getString("S_CLUSTER_PROGRESS_MESSAGE_FINISH"), paramFinal));
				}
			} // end for remainder
		} // end if remainder
		commands.removeAllElements();
		commands.trimToSize();

		try {
			isLog.close();
		} catch(IOException ioe) {
			return;
		}
		// Drops one reference to the shared log writer; at zero it is closed before the log may be
		// deleted below.
		releaseClusterRegister();

		if(streamToClusterF != null)
	    	streamToClusterF.close();
		if(streamToClusterD != null)
		   	streamToClusterD.close();
		if(streamToClusterRm != null)
		   	streamToClusterRm.close();

		// The lists only serve the threads, which have all finished, so they are removed.
		fin = new File(rutaLstF);
		if(fin.exists())
		   	fin.delete();

		fid = new File(rutaLstD);
		if(fid.exists())
		  	fid.delete();

		flstRm = new File(rutaLstRm);
		if(flstRm.exists())
		 	flstRm.delete();

		// The action log is kept unless the caller asks for it to be removed.
		if (deleteInstall) {
			File installLog = new File(rutaLog);
			if(installLog.exists())
			    	installLog.delete();
		}
	}


} // end class clusterRegister

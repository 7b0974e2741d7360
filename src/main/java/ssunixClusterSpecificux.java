/*
 * Runs cluster file operations against one Unix node. It builds rcp, rsh, cpio, sort and xargs
 * command lines from the paths in sUnixCommands and runs them locally. unixClusterProcess handles
 * a single path, while unixClusterTar, unixClusterDirs and unixClusterRm work from a list file
 * with one path per line. Results are process exit codes, with 0 meaning success.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

public class ssunixClusterSpecificux implements sUnixCommands {


    public static int unixClusterProcess(String command, String[] params, String node) {
	
		int retCode =0,index;
		
			
			if (command.equalsIgnoreCase("copyfile")) {
				// The file is copied to the same absolute path on the node, and rcp -p keeps its
				// modes and times.
				String cmd=RCP + " " + params[0] + " " + node + ":" + shellQuote(params[0]);
				retCode=rununixcmd(cmd);
				return retCode;
			}
			String rsh = RSH + " " + node;

			if (command.equalsIgnoreCase("removefile") ) {
				String cmd=rsh + " " + RM + " " + shellQuote(params[0]);
				retCode=rununixcmd(cmd);
				return retCode;
			}

			if ( command.equalsIgnoreCase("createDir") ||
				command.equalsIgnoreCase("createDirRecurse") ) {
				
				String cmd=rsh + " " + MKDIR + " " + shellQuote(params[0]);
				retCode=rununixcmd(cmd);
			
				return retCode;
			}

			if (command.equalsIgnoreCase("removeDir")){
				String cmd=rsh + " " + RMDIR + " " + shellQuote(params[0]);
				retCode=rununixcmd(cmd);
				return retCode;
			}

			// Builds cumulative path prefixes and removes them deepest first. For "/u01/app/x" it
			// runs rmdir on "/u01/app/x", then "/u01/app", then "/u01", and returns 1 at the first
			// failure. A path with no components returns 1.
			if (command.equalsIgnoreCase("removeDirRecurse"  ) ) {
				StringTokenizer Folders=null;

				Folders=new StringTokenizer(params[0], File.separator);
				String dirs[];
				int cnt=Folders.countTokens();
				if ( cnt == 0) {
					return 1;
				}
				dirs = new String[cnt];

				for ( index=0;index< cnt;index++ ) {
					if (index == 0) {
						dirs[index]=Folders.nextToken();
					}
					else {
						dirs[index]=dirs[index-1] + File.separator + Folders.nextToken();					
					}
				}

				for ( index = cnt ; index > 0; index-- ) {
					String cmd= rsh + " " + RMDIR + " " + shellQuote("/" + dirs[index-1]);
					if (rununixcmd(cmd) != 0) return 1;
				}
				return 0;
			}

			return 1;
    }


	// copies the files listed in srcFile to the node with cpio over rsh
    public static int unixClusterTar(String srcFile, String node)   {

		int retCode = 0,index=0;
		LineNumberReader lnin = null;
		try {
			lnin = new LineNumberReader
				(new BufferedReader(new InputStreamReader(new FileInputStream(srcFile))));
			String line = "";
			while ( (line = lnin.readLine()) != null) {
					// After the loop, index holds the last line number, which is the number of
					// paths; a missing or unreadable list returns 0 without copying anything.
					index = lnin.getLineNumber();	
			}
			lnin.close();
		} catch (FileNotFoundException fnfe) {
			return retCode;
		} catch (IOException ioe) {
			return retCode;
		}

		if (index <= 8000) {
			// Packs the listed files with cpio and unpacks them on the node after cd /, so the
			// paths are restored relative to the root directory.
			String cmd1=" cpio -oac" + " < " + shellQuote(srcFile) + "|" + " " + RSH + " " + shellQuote(node) + " " + SH  + " -c " + " \"cd /; cpio  -idmuc " + "\"";
			return rununixshellcmd (cmd1);
			
		} else {
			File dir = new File(System.getProperty("oracle.installer.scratchPath"));
			// Longer lists are split by csplit into files prefixed xx in the scratch directory.
			// Each piece accepted by TxtFilter is sent in its own pipeline, and only the last
			// pipeline's exit code is returned.
			String cmd0="csplit -f " + shellQuote(System.getProperty("oracle.installer.scratchPath") + File.separatorChar + "xx") + " " + shellQuote(srcFile) + " 1 8000";
			rununixshellcmd(cmd0);
			TxtFilter tfilter = new TxtFilter();
			String files[] = dir.list(tfilter);
			for ( index=0;index< files.length;index++) {
				
				String cmdx="cpio -oac" + " < " + shellQuote(System.getProperty("oracle.installer.scratchPath") + 
									File.separatorChar + files[index]) + " | " + RSH + " " + shellQuote(node) + " " + SH + " -c  " +
									" \"cd /; cpio  -idmuc " + "\"";
				retCode=rununixshellcmd (cmdx);
			}

			return retCode;
		}

    }


    public static int unixClusterDirs(String srcFile, String node)  {

		int retCode = 0;

		String cmdsrt = "sort " + shellQuote(srcFile);

		// sort and uniq drop duplicate lines, then xargs creates every listed directory with mkdir
		// -p from the root on the node. All output is discarded, so only the exit code shows a
		// failure.
		String cmd1 = cmdsrt + " | uniq |" + " " +
			RSH + " " + shellQuote(node) + " "+ " \"(cd /; xargs" + " " + MKDIR + " " + " )\" > /dev/null 2>&1";

		retCode = rununixshellcmd(cmd1);

		return retCode;

    }

	public static int unixClusterRm(String srcFile, String node) {

		int retCode = 0;

		String cmdsrt = "sort " + shellQuote(srcFile);
		String cmd1 = cmdsrt + " | uniq |" + " " +
			RSH + " " + shellQuote(node) + " "+ " \"(cd /; xargs" + " " + RM + " " + " )\" > /dev/null 2>&1";
		retCode = rununixshellcmd(cmd1);
		return retCode;		

	}


    /**
     * Wraps a value in single quotes and turns each embedded quote into '\''; for example, a'b
     * becomes 'a'\''b'.
     */
    private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

    /**
     * Runs the line through sh -c so pipes and redirections work. It returns the exit status, or 1
     * if the process cannot start or the wait is interrupted.
     */
    private static int rununixshellcmd(String cmd) {

		Runtime rt = Runtime.getRuntime();
		Process proc = null;
		int ecode=0;
		String[] cmdArgs = { SH, "-c", cmd };
			
		try {
			proc = rt.exec(cmdArgs);
		} catch (IOException ioe) {
			return 1;
		}
		try {
			proc.waitFor();
		} catch (InterruptedException ie) {
			return 1;
		}
		
		ecode = proc.exitValue();
		proc.destroy();
		return ecode;		
	}

    /**
     * Runtime.exec(String) splits the line on whitespace and runs it without a shell, so pipes and
     * redirections are not available here.
     */
    private static int rununixcmd(String cmd) {

		Runtime rt = Runtime.getRuntime();
		Process proc = null;
		int ecode=0;
		
		try {
			proc = rt.exec(cmd);
		} catch (IOException ioe) {
			return 1;
		}
		try {
			proc.waitFor();
		} catch (InterruptedException ie) {
			return 1;
		}
		
		ecode = proc.exitValue();
		proc.destroy();
		return ecode;		

    }

}

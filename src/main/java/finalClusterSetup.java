/*
 * Runs the final cluster step of an installer action. It takes the node list from OiClusterList,
 * or from the selectedNodes input, and uses chkShared to check whether those nodes share the
 * scratch directory. It records the answer in the oracle.installer.cfs system property and then
 * calls clusterRegister.finalCluster. The Windows cluster helper reads that property later to
 * decide which file work to skip, so it must be set before that helper runs. Inputs are looked up
 * by name in the action vectors through retItem, and the save, undo and commit hooks do nothing.
 */
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiif.oiifr.OiifrProgressActionListener;
import oracle.sysman.oii.oiil.OiilAction;
import oracle.sysman.oii.oiil.OiilActionException;
import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilCommitException;
import oracle.sysman.oii.oiil.OiilDeinstallException;
import oracle.sysman.oii.oiil.OiilUndoException;
import oracle.sysman.oii.oiix.OiixInstantiateString;
import oracle.sysman.oii.oiix.OiixVectorOps;

public class finalClusterSetup implements OiilAction
{
    public finalClusterSetup()
    {
    }

    /**
     * Builds the action text by putting the current cluster list in place of the %1% placeholder
     * in the finalClusterSetup_desc resource, or an empty string when no list is set, so
     * processString never gets a null value.
     */
    public String getDescription(Vector params)
    {
        String inparams[] = new String[1];
        String values[] = new String[1];
        inparams[0] = "%1%";

        if (OiClusterList.getClusterList() != null) {
            values[0] = OiClusterList.getClusterList();
        }
        else {
            values[0] = "";
        }       
        return OiixInstantiateString.processString(OiActionFileRes.getString("finalClusterSetup_desc"), inparams, values);
    }
    
    public void installAction(Vector invars, Vector outvars) throws OiilActionException
    {
        // The list kept by OiClusterList wins, and the selectedNodes input is read only when that
        // list is null or empty; with neither, the action returns without touching any node.
        String nodeList = OiClusterList.getClusterList();
        if (nodeList == null || nodeList.equals("")) {
            nodeList = (String) retItem(invars, "selectedNodes");
        }	
        if (nodeList == null || nodeList.equals(""))  {
            return;
        }
        // Passes the resolved list on as selectedNodes, so later actions see the same nodes.
        outvars.addElement(new OiilActionInputElement("selectedNodes", nodeList));
	
        Integer threadsActive = (Integer) retItem(invars, "threadsActive");
        Integer vectorInitialSize = (Integer) retItem(invars, "vectorInitialSize");
        Integer vectorFactorSize = (Integer) retItem(invars, "vectorFactorSize");		
        OiifrProgressActionListener progListener = (OiifrProgressActionListener) retItem(invars, "ProgressListener");
        
	String tempf =  System.getProperty("oracle.installer.scratchPath") + File.separatorChar + "installCluster.log";
        // Checks the directory that holds the scratch log file against the parsed node names; the
        // result decides which file operations on shared drives are skipped later.
        boolean isCfs = chkShared.isShared((new chkShared().getDirectory(tempf)), getNodeList(nodeList),invars);
        boolean clone = false;
	
        if ( isCfs  ) {
            System.setProperty("oracle.installer.cfs", "TRUE");
        } else {
            System.setProperty("oracle.installer.cfs", "FALSE");
        }
	
        // Install always runs the final step with clone false and the progress listener from the
        // inputs, whatever the shared result.
        clusterRegister.finalCluster(nodeList, 4, 200, 200, progListener, clone);
    }
	
    public void deinstallAction(Vector invars, Vector outvars) throws OiilDeinstallException
    {
        String nodeList = OiClusterList.getClusterList();
        if (nodeList == null || nodeList.equals("")) {
            nodeList = (String) retItem(invars, "selectedNodes");
        }	
        if (nodeList == null || nodeList.equals("")) {
            return;
        }	
	
        Integer threadsActive = (Integer) retItem(invars, "threadsActive");
        Integer vectorInitialSize = (Integer) retItem(invars, "vectorInitialSize");
        Integer vectorFactorSize = (Integer) retItem(invars, "vectorFactorSize");		
        OiifrProgressActionListener progListener = null;
        String tempf =  System.getProperty("oracle.installer.scratchPath") + File.separatorChar + "installCluster.log";
        boolean isCfs = chkShared.isShared((new chkShared().getDirectory(tempf)), getNodeList(nodeList),invars);
        if ( isCfs  ) {
            System.setProperty("oracle.installer.cfs", "TRUE");
        } else {
            System.setProperty("oracle.installer.cfs", "FALSE");
        }	
        boolean clone = true;
        // Deinstall passes clone true and no progress listener, and skips the final step entirely
        // when the scratch directory is shared.
        if (!isCfs) {
            clusterRegister.finalCluster(nodeList, 4, 100, 100, progListener, clone);
        }
    }	

    public void saveAndInstallAction(Vector v1, Vector v2, Vector v3) throws OiilActionException  {
        return;
    }

    public void saveAndDeinstallAction(Vector v1, Vector v2, Vector v3, Vector v4) throws OiilDeinstallException {
        return;
    }

    public void undoInstallAction(Vector v1, Vector v2, Vector v3) throws OiilUndoException {
        return;
    }

    public void undoDeinstallAction(Vector v1, Vector v2, Vector v3, Vector v4) throws OiilUndoException {
        return;
    }

    public void commitInstallAction(Vector v1, Vector v2, Vector v3, Vector v4) throws OiilCommitException {
        return;
    }

    public void commitDeinstallAction(Vector v1, Vector v2, Vector v3) throws OiilCommitException {
        return;
    }

    /**
     * Returns the object held by the named input element, or null when vectIndexOf reports -1, so
     * callers must cope with a missing input.
     */
    Object retItem(Vector vect, String ItemName)
    {
        int nIndex = OiixVectorOps.vectIndexOf(vect, ItemName);
        if (nIndex == -1)
            return null;
        else
            return ( ((OiilActionInputElement)vect.elementAt(nIndex)).getObject());
    }

    /**
     * Drops the last character, taken to be a trailing separator, then splits on "|". For example,
     * "n1|n2|" becomes "n1|n2" and then {"n1","n2"}. Null or empty input gives an empty array.
     */
    private String[] getNodeList(String selectedNodes) {
        String[] sNodeNamesList ;
        if (selectedNodes == null ||selectedNodes.length() == 0) {
            sNodeNamesList = new String[0];
        } else {
            String correctString = selectedNodes.substring(0,selectedNodes.length()-1);
            StringTokenizer stknizerNodes = new StringTokenizer(correctString, "|");

            if ( stknizerNodes == null)
            {
                sNodeNamesList = new String[0];
            }
            else {
                int nTokens = stknizerNodes.countTokens();

                sNodeNamesList = new String[nTokens];
                int index = 0;
                while (stknizerNodes.hasMoreTokens())
                {
                    sNodeNamesList[index++] = stknizerNodes.nextToken();
                }
            }

        }
        return sNodeNamesList;
    }
}

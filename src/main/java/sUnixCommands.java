/**
 * Holds the absolute paths and default flags of the Unix tools that the cluster helper builds its
 * command lines from; each value is joined to its arguments with a space.
 */
public interface sUnixCommands {
    public static final  String SH = "/usr/bin/sh";
    public static final  String RSH = "/usr/bin/rsh ";
    public static final  String RCP = "/usr/bin/rcp -p";
    public static final  String CP = "/usr/bin/cp -p";
    public static final  String MV = "/usr/bin/mv -f";
    public static final  String RM = "/usr/bin/rm -f";
    public static final  String MKDIR = "/usr/bin/mkdir -p";
    public static final  String RMDIR = "/usr/bin/rmdir -p";
    public static final  String RMDIRRECURSE = "/usr/bin/rm -rf";
    public static final  String LN = "/usr/bin/ln -fs";
    public static final  String CAT = "/usr/bin/cat";
}

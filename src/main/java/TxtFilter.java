/*
 * Accepts names that begin with "xx" in any folder: "xx00" passes, "Xx00" and "a.xx" do not.
 */
import java.io.File;
import java.io.FilenameFilter;

/**
 * Picks the pieces that csplit writes in the scratch folder with the prefix "xx".
 */
public class TxtFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return name.startsWith("xx");
	}
}

/*
 * Helpers shared by the tests, built from the oracle.installer.scratchPath property and the
 * STUB_NODES variable. The property must be set before this class loads, since new File(null) in
 * the static block throws. An unset STUB_NODES makes node() paths begin with "null". log hands out
 * one more hold on the register, and delete removes trees without entering linked folders.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The scratch path and the node folders of the rsh, rcp and ntCluster stand-ins, as the build sets them.
 */
class testNodes {

	static final String SCRATCH = System.getProperty("oracle.installer.scratchPath");
	static final File LOG = new File(SCRATCH, "installCluster.log");
	/**
	 * Resolved against the working directory once, when the class loads.
	 */
	static final String WORK = new File("target/work").getAbsolutePath();

	static {
		// Makes sure the scratch folder exists before anything writes the log there.
		new File(SCRATCH).mkdirs();
	}

	/** The file that stands for path on the node. */
	static File node(String name, String path) {
		// The path is appended as it stands: ("n2", "/u01/x") gives STUB_NODES/n2/u01/x, and ""
		// gives the node's root.
		return new File(System.getenv("STUB_NODES") + "/" + name + path);
	}

	/** Records the lines as the installer's file actions do; finalCluster releases the register. */
	static clusterRegister log(String... lines) {
		// The register is returned so a test can keep writing through the same hold.
		clusterRegister register = clusterRegister.getClusterRegister();
		for (String line : lines)
			register.writeClusterLog(line);
		return register;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/** Deletes a tree without following links, since a node folder may link to /. */
	static void delete(File f) throws IOException {
		// NOFOLLOW_LINKS makes a link count as present even when its target is missing, so such a
		// link still gets deleted.
		if (!Files.exists(f.toPath(), LinkOption.NOFOLLOW_LINKS))
			return;
		try (Stream<Path> paths = Files.walk(f.toPath())) {
			// Files.walk does not follow links, so a link to / is deleted as a link; reverse order
			// removes children before their folders, and a failed delete is ignored.
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}

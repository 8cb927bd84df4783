/*
 * Integration tests that start the host through Launcher once for the whole class, with one
 * temporary folder holding the workspace and every test repository, and stop it at the end. Each
 * test builds repositories with JGit, runs gitLogicalMerge or gitLogicalPull through the Felix
 * shell service called by reflection, and checks the printed message plus the resulting commits,
 * tree or working files. Every repository created is appended to the egit.repositories property,
 * which the host reads as its configured repositories, so earlier repositories stay configured and
 * each test needs its own folder name.
 */
package com.zenriza.emf.compare.integration;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import com.zenriza.emf.compare.integration.launcher.Launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/** Runs the jobs in the host that the launcher starts, calling its services by reflection. */
public class GitLogicalCommandsIT {

	private static File root;

	private static Framework framework;

	private static BundleContext context;

	@BeforeClass
	public static void startHost() throws Exception {
		// The launcher puts the shell console on standard input; an empty stream gives that
		// console nothing to read while the tests run.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		root = Files.createTempDirectory("repositories").toFile();
		// Launcher.start returns after starting the bundles and loading the resources bundle's
		// plug-in class, so services can be looked up right away.
		framework = Launcher.start(new File(root, "workspace"));
		context = framework.getBundleContext();
	}

	@AfterClass
	public static void stopHost() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	/** The test's classes are not the framework's: a service is looked up by name alone. */
	private static ServiceReference<?> service(String name, String filter) throws Exception {
		// getAllServiceReferences does not drop services whose class the caller's loader cannot
		// see; with no match the OSGi call returns null, so this fails with a NullPointerException
		// rather than an empty result.
		return context.getAllServiceReferences(name, filter)[0];
	}

	private static String shell(String line) throws Exception {
		ServiceReference<?> reference = service("org.apache.felix.shell.ShellService", null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The interface is loaded from the bundle that registered the service, since a copy from
		// the test class path would be a different class; command output goes to the buffer
		// returned, errors to System.err.
		reference.getBundle().loadClass("org.apache.felix.shell.ShellService")
				.getMethod("executeCommand", String.class, PrintStream.class, PrintStream.class)
				.invoke(context.getService(reference), line, new PrintStream(out, true), System.err);
		return out.toString();
	}

	private static void configure(Git git) {
		String repositories = System.getProperty("egit.repositories");
		String gitDir = git.getRepository().getDirectory().getPath();
		// Joined with the path separator, the format the host splits back into git folders; after
		// two repositories the value is the first git folder, the separator, then the second.
		System.setProperty("egit.repositories", repositories == null ? gitDir : repositories + File.pathSeparator + gitDir);
	}

	/** A configured repository: base on master, then theirs on branch feature and ours on master. */
	private static Git repository(String name, String file, String base, String ours, String theirs) throws Exception {
		// The initial branch is fixed to master because the tests check out and resolve master by
		// name.
		Git git = Git.init().setDirectory(new File(root, name)).setInitialBranch("master").call();
		configure(git);
		commit(git, file, base);
		git.checkout().setCreateBranch(true).setName("feature").call();
		commit(git, file, theirs);
		git.checkout().setName("master").call();
		// With ours null, master stays at base, so merging feature is a fast-forward.
		if (ours != null) {
			commit(git, file, ours);
		}
		return git;
	}

	private static void commit(Git git, String file, String content) throws Exception {
		Files.writeString(new File(git.getRepository().getWorkTree(), file).toPath(), content);
		git.add().addFilepattern(file).call();
		git.commit().setMessage(file).call();
	}

	private static String model(String className, boolean isAbstract) {
		// The whole package sits on one line, so a line-based merge sees both sides change the
		// same line while a model merge can see separate attributes.
		return "<ecore:EPackage xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\""
				+ " name=\"p\"><eClassifiers xsi:type=\"ecore:EClass\" name=\"" + className + "\" abstract=\"" + isAbstract + "\"/></ecore:EPackage>";
	}

	@Test
	public void commandsAreRegisteredAndParsingErrorsReported() throws Exception {
		assertThat(shell("help"), allOf(containsString("gitLogicalMerge"), containsString("gitLogicalPull")));
		assertThat(shell("help gitLogicalPull"), containsString("gitLogicalPull -repositoryName <repository> [-verbose]"));
		// Giving no option at all must fail in parsing; only the error prefix is checked.
		assertThat(shell("gitLogicalPull"), containsString("ERROR - Command Parsing - "));
		assertThat(shell("gitLogicalMerge -branch x"), containsString("ERROR - Command Parsing - Unknown option -branch"));
		// A declared option without its value is rejected before the command runs.
		assertThat(shell("gitLogicalMerge -reference"), containsString("ERROR - Command Parsing - Missing value for option -reference"));
	}

	@Test
	public void mergeBringsTheReferenceOrNamesWhatIsMissing() throws Exception {
		Repository repository = repository("clean", "a.txt", "base", null, "feature").getRepository();
		assertThat(shell("gitLogicalMerge -repositoryName clean -reference feature"), containsString("SUCCESS - Reference feature merged."));
		assertEquals(repository.resolve("feature"), repository.resolve("HEAD"));
		// Unknown repository and reference names come back as printed internal errors, not as
		// exceptions.
		assertThat(shell("gitLogicalMerge -repositoryName nowhere -reference feature"), containsString("ERROR - Internal error: Repository nowhere not found"));
		assertThat(shell("gitLogicalMerge -repositoryName clean -reference nothing"), containsString("ERROR - Internal error: Reference nothing not found."));
	}

	@Test
	public void gogoEntryMergesInAFolderWithASpace() throws Exception {
		Repository repository = repository("with space", "a.txt", "base", null, "feature").getRepository();
		// The filter selects the Command service registered for gitLogicalMerge, reached here
		// without going through the shell line parser.
		Object command = context.getService(service("org.apache.felix.shell.Command", "(osgi.command.function=gitLogicalMerge)"));
		// The cast to Object keeps reflection from spreading the array as varargs; each option
		// arrives as its own element, so the name keeps its space.
		command.getClass().getMethod("gitLogicalMerge", String[].class).invoke(command,
				(Object) new String[] { "-repositoryName", "with space", "-reference", "feature" });
		assertEquals(repository.resolve("feature"), repository.resolve("HEAD"));
	}

	/** A text file, and a model attribute given two new values, are left to JGit's conflict. */
	@Test
	public void conflictsAreReportedWithTheirPathsUnderVerbose() throws Exception {
		for (String[] sides : new String[][] { { "a.txt", "base", "ours", "theirs" },
				{ "model.ecore", model("A", false), model("B", false), model("C", false) } }) {
			String file = sides[0];
			Git git = repository(file, file, sides[1], sides[2], sides[3]);
			String merge = "gitLogicalMerge -repositoryName " + file + " -reference feature";
			// Without -verbose the message points to that option instead of listing the paths.
			assertThat(shell(merge), allOf(containsString("ERROR - The merge stopped on conflicts."), containsString("-verbose")));
			// The failed merge leaves the working tree in conflict; the hard reset restores master
			// so the verbose run starts from the same state.
			git.reset().setMode(ResetType.HARD).call();
			// Verbose output puts each conflicting path on its own line, hence the leading
			// newline.
			assertThat(shell(merge + " -verbose"), containsString("\n" + file));
		}
	}

	/** Both sides change the model's one line, in different attributes: no model conflict. */
	@Test
	public void modelIsMergedInAndOutsideAWorkspaceProject() throws Exception {
		for (String name : new String[] { "outside", "project" }) {
			// Base is class A not abstract; ours renames it to B, theirs sets abstract to true, so
			// a correct model merge keeps both changes.
			Repository repository = repository(name, "m.ecore", model("A", false), model("B", false), model("A", true)).getRepository();
			// The second run opens the work tree as a workspace project first, so the model merge
			// also runs for a file that belongs to an open project.
			if (name.equals("project")) {
				openProject(repository.getWorkTree());
			}
			assertThat(shell("gitLogicalMerge -repositoryName " + name + " -reference feature"), containsString("SUCCESS - "));
			// Checks both the blob committed at HEAD (tree index 0) and the file on disk, so a
			// merge that updates only the index or only the working tree fails.
			try (TreeWalk walk = TreeWalk.forPath(repository, "m.ecore", repository.parseCommit(repository.resolve("HEAD")).getTree())) {
				for (String merged : new String[] { new String(repository.open(walk.getObjectId(0)).getBytes()),
						Files.readString(new File(repository.getWorkTree(), "m.ecore").toPath()) }) {
					assertThat(merged, allOf(containsString("name=\"B\""), containsString("abstract=\"true\"")));
				}
			}
		}
	}

	/** Creates and opens a project at the folder, through the workspace service. */
	private static void openProject(File folder) throws Exception {
		ServiceReference<?> reference = service("org.eclipse.core.resources.IWorkspace", null);
		Object workspace = context.getService(reference);
		Bundle resources = reference.getBundle();
		Class<?> description = resources.loadClass("org.eclipse.core.resources.IProjectDescription");
		Class<?> project = resources.loadClass("org.eclipse.core.resources.IProject");
		Class<?> monitor = resources.loadClass("org.eclipse.core.runtime.IProgressMonitor");
		Object projectDescription = reference.getBundle().loadClass("org.eclipse.core.resources.IWorkspace")
				.getMethod("newProjectDescription", String.class).invoke(workspace, folder.getName());
		// The location places the project at the repository's work tree instead of under the
		// workspace folder; the project takes the folder's name.
		description.getMethod("setLocation", resources.loadClass("org.eclipse.core.runtime.IPath")).invoke(projectDescription,
				resources.loadClass("org.eclipse.core.runtime.Path").getMethod("fromOSString", String.class).invoke(null, folder.getPath()));
		Object root = workspace.getClass().getMethod("getRoot").invoke(workspace);
		Object newProject = root.getClass().getMethod("getProject", String.class).invoke(root, folder.getName());
		// The project must exist before it can be opened; both calls get a null monitor.
		project.getMethod("create", description, monitor).invoke(newProject, projectDescription, null);
		project.getMethod("open", monitor).invoke(newProject, (Object) null);
	}

	@Test
	public void pullBringsTheUpstreamOrReportsItsConflict() throws Exception {
		Git upstream = repository("upstream", "a.txt", "base", null, "feature");
		// The clone's origin is the upstream git folder, so its master tracks upstream's master
		// for the pulls below.
		Git git = Git.cloneRepository().setURI(upstream.getRepository().getDirectory().toURI().toString())
				.setDirectory(new File(root, "pulled")).call();
		configure(git);
		// A new upstream commit with no local change makes the first pull a fast-forward, so HEAD
		// must equal upstream master.
		commit(upstream, "a.txt", "upstream");
		assertThat(shell("gitLogicalPull -repositoryName pulled"), containsString("SUCCESS - Pull done."));
		assertEquals(upstream.getRepository().resolve("master"), git.getRepository().resolve("HEAD"));

		commit(upstream, "a.txt", "upstream again");
		// Both sides now rewrite the only line of a.txt, so the second pull stops on a text
		// conflict.
		commit(git, "a.txt", "local");
		assertThat(shell("gitLogicalPull -repositoryName pulled"), containsString("ERROR - The merge stopped on conflicts."));
		// The reset drops the conflicted merge; pulling again with -verbose meets the same
		// upstream commit, conflicts again and lists a.txt.
		git.reset().setMode(ResetType.HARD).call();
		assertThat(shell("gitLogicalPull -repositoryName pulled -verbose"), containsString("\na.txt"));
	}
}

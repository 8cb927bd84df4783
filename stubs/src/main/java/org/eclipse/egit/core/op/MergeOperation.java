// Stand-in for EGit's MergeOperation: merges a reference into HEAD with JGit, using EGit's
// preferred merge strategy.
package org.eclipse.egit.core.op;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.egit.core.Activator;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeCommand.FastForwardMode;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;

public class MergeOperation {

	private final Repository repository;

	private final String refName;

	private boolean commit = true;

	private FastForwardMode fastForwardMode;

	private MergeResult result;

	public MergeOperation(Repository repository, String refName) {
		this.repository = repository;
		this.refName = refName;
	}

	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	public void setFastForwardMode(FastForwardMode fastForwardMode) {
		this.fastForwardMode = fastForwardMode;
	}

	/**
	 * This stub ignores the monitor, while EGit's operation reports its progress on it.
	 */
	public void execute(IProgressMonitor monitor) throws CoreException {
		try (Git git = new Git(repository)) {
			MergeCommand merge = git.merge().include(repository.findRef(refName)).setCommit(commit)
					.setFastForward(fastForwardMode);
			MergeStrategy strategy = Activator.getDefault().getPreferredMergeStrategy();
			if (strategy != null) {
				merge.setStrategy(strategy);
			}
			result = merge.call();
		} catch (GitAPIException | IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Activator.getPluginId(), e.getMessage(), e));
		}
	}

	public MergeResult getResult() {
		return result;
	}
}

// Stand-in for EGit's PullOperation: pulls each repository with JGit in a job named "Pulling ...",
// with EGit's preferred merge strategy. A failed job leaves no result; its status holds the error.
package org.eclipse.egit.core.op;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.core.Activator;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.transport.CredentialsProvider;

public class PullOperation {

	private final Set<Repository> repositories;

	private final int timeout;

	private CredentialsProvider credentialsProvider;

	private final Map<Repository, Object> results = new ConcurrentHashMap<>();

	public PullOperation(Set<Repository> repositories, int timeout) {
		this.repositories = repositories;
		this.timeout = timeout;
	}

	public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}

	/**
	 * This stub ignores the monitor, while EGit's operation reports its progress on it.
	 */
	public void execute(IProgressMonitor monitor) throws CoreException {
		// Counted down by each job's own listener, which runs after every global job listener.
		CountDownLatch done = new CountDownLatch(repositories.size());
		for (Repository repository : repositories) {
			Job job = Job.create("Pulling " + repository.getWorkTree().getName(), m -> { //$NON-NLS-1$
				try (Git git = new Git(repository)) {
					PullCommand pull = git.pull().setCredentialsProvider(credentialsProvider).setTimeout(timeout);
					MergeStrategy strategy = Activator.getDefault().getPreferredMergeStrategy();
					if (strategy != null) {
						pull.setStrategy(strategy);
					}
					results.put(repository, pull.call());
					return Status.OK_STATUS;
				} catch (Exception e) {
					return new Status(IStatus.ERROR, Activator.getPluginId(), e.getMessage(), e);
				}
			});
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					done.countDown();
				}
			});
			job.schedule();
		}
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}

	public Map<Repository, Object> getResults() {
		return results;
	}
}

/*
 * Shell command that pulls one configured Git repository, chosen by folder name, with EMF Compare
 * resolution turned on. doExecute runs an EGit PullOperation with a non-interactive credentials
 * provider while a job listener keeps the final status of the pulling job. That status explains a
 * missing result; an unsuccessful result becomes a merge failure or a RebaseFailureException,
 * whose message lists paths when verbose is set.
 */
package com.zenriza.emf.compare.integration.egit.command;

import com.zenriza.emf.compare.integration.handler.EnableEMFCompareHandler;
import com.zenriza.shell.parser.ShellCommand;
import com.zenriza.shell.parser.ShellCommandParameter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.felix.shell.Command;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.core.RepositoryCache;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.core.internal.credentials.EGitCredentialsProvider;
import org.eclipse.egit.core.op.PullOperation;
import org.eclipse.egit.core.settings.GitSettings;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.lib.Repository;
import org.osgi.service.component.annotations.Component;

@ShellCommand
@Component(property = { 
	"osgi.command.scope" + "="+"xdi",      //
	"osgi.command.function" + "=" + "gitLogicalPull"//
					 },  service = Command.class, enabled = true)

public class GitLogicalPullCommand extends AbstactGitLogicalCommand {
	@ShellCommandParameter(commutator = "repositoryName")
	private String repositoryName;
	
	@ShellCommandParameter(commutator = "verbose")
	private boolean verbose;
	
	// Quotes values and keeps "-" options bare, as in the merge command, before running execute.
	public void gitLogicalPull(final String ... parameters) {
		StringBuilder b = new StringBuilder();
		b.append(getName()+" ");

		for(String s:parameters) {
			if(s.startsWith("-"))
			{
				b.append(s+" ");
			}else {
				b.append(String.format("\"%s\" ", s));
			}
		}

		execute(b.toString(), System.out, System.err);
	}

	// An inner class, so getMessage reads the enclosing command's verbose field.
	class RebaseFailureException extends Exception{
		RebaseResult result;
		
		RebaseFailureException(RebaseResult r){
			this.result = r;
		}
		@Override
		public String getMessage() {
			String message = Messages.GitLogicalPullCommand_pullRebaseErrorMessage;
			
			if(result.getStatus() == RebaseResult.Status.CONFLICTS) {
				message = Messages.GitLogicalPullCommand_pullRebaseConflictMessage;
			}
			
			if(!verbose) {
				message +=Messages.GitLogicalPullCommand_verboseOptionMessage;
			}
			return  String.format("%s\n%s", message,verbose?dumpFailure():"");
		}
		
		/**
		 * FAILED lists "path=reason" entries. Other statuses list conflicting paths, if any. Both
		 * are sorted.
		 */
		String dumpFailure() {
			String message = "";
			if(result.getStatus() == RebaseResult.Status.FAILED) {
				message = result.getFailingPaths().keySet().stream()
						 .map(p ->   String.format("%s=%s", p, result.getFailingPaths().get(p)))
				         .sorted()
						 .collect(Collectors.joining("\n"));	
			}else if(result.getConflicts() != null) {
				// Rebase conflicts are a list of paths, not a map as in the merge case.
				message = result.getConflicts().stream()
						 .sorted()
				         .collect(Collectors.joining("\n"));	
			}					
			
			return message;
		}
		
	}

	@Override
	protected String doExecute() throws Exception {
		Repository repository = null;
		// Same matching as the merge command: parent folder name of the configured path, with the
		// last match winning.
		for(String r:RepositoryUtil.INSTANCE.getConfiguredRepositories()) {
	        File repoDir = new File(r);

			try {
				Repository  repo = RepositoryCache.INSTANCE.lookupRepository(repoDir);
				if(repoDir.getParentFile().getName().equals(this.repositoryName)) {
					repository = repo;
				}
			} catch (IOException e) {
				continue;
			}
		}
		
		if(repository == null )
		{
			throw new Exception(String.format(Messages.GitLogicalPullCommand_repositoryNotFoundError, this.repositoryName));
		}
		
		//make sure EMF compare resolution is used.
		EnableEMFCompareHandler.enableEMFCompare(true);
		
		// A one-element set: only the chosen repository is pulled.
		PullOperation pull = new PullOperation(new HashSet<Repository>(Arrays.asList(repository)), GitSettings.getRemoteConnectionTimeout());
		
		// Declares the credentials provider non-interactive.
		pull.setCredentialsProvider(new EGitCredentialsProvider() {
			@Override
			public boolean isInteractive() {
				return false;
			}
		});
		
		// keeps the status of the pull job to report its failure
		AtomicReference<IStatus> statusRef = new AtomicReference<>();
		JobChangeAdapter jobListener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Every job in the job manager is reported here; only jobs whose name starts with
				// "Pulling" are kept, and the last one to finish wins.
				if(event.getJob().getName().startsWith("Pulling")) {
					statusRef.set(event.getResult());
				}
			}
		};
		
		Job.getJobManager().addJobChangeListener(jobListener);
		try {
			pull.execute(new NullProgressMonitor());
		} finally {
			// Removed in finally so the listener does not outlive this call, even when execute
			// throws.
			Job.getJobManager().removeJobChangeListener(jobListener);
		}
		
		// Results are keyed by repository; the cast assumes each value is a PullResult.
		PullResult result = (PullResult) pull.getResults().get(repository);
		// With no result for the repository, the captured job exception is rethrown, or the job's
		// status message when it holds none. Without a status, a generic error is raised.
		if(result == null ) {
			if(statusRef.get() !=null ) {
				throw statusRef.get().getException() != null ? (Exception) statusRef.get().getException() : new Exception(statusRef.get().getMessage());
			}else {
				throw new Exception(Messages.GitLogicalPullCommand_unexpectedErrorMessage);
			}
		}

		
		if(!result.isSuccessful()) {
			// A merge result is reported before a rebase result; with neither, execution goes on
			// to the success message.
			if (result.getMergeResult() != null) {
				throw new GitLogicalMergeCommand.MergeFailureException(result.getMergeResult(), this.verbose);
			}else if( result.getRebaseResult() != null ) {
				throw new RebaseFailureException(result.getRebaseResult());
			}
		}
		
		// The pattern is formatted with no arguments.
		return String.format(Messages.GitLogicalPullCommand_pullSuccessMessage);
	}


	@Override
	public String getName() {
		return "gitLogicalPull";
	}


	@Override
	public String getUsage() {
		return getName()+ " -repositoryName <repository> [-verbose]";
	}


	@Override
	public String getShortDescription() {
		return "Performs a pull. It uses xDI EMFCompare simple conflict resolution strategy.";
	}


	@Override
	protected void clearParameters() {
		// Both fields reset so an omitted flag or name does not keep its last value.
		this.verbose = false;
		this.repositoryName = null;
	}
}

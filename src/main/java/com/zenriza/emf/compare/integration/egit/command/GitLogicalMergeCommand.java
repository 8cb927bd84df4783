/*
 * Shell command that merges a reference into a configured Git repository chosen by folder name.
 * doExecute finds the repository, checks that the reference exists, turns on EMF Compare
 * resolution, and runs an EGit merge that commits and allows fast-forward. Failed, conflicting or
 * aborted merges become MergeFailureException, whose message lists failing or conflicting paths
 * when verbose is set.
 */
package com.zenriza.emf.compare.integration.egit.command;

import com.zenriza.emf.compare.integration.handler.EnableEMFCompareHandler;
import com.zenriza.shell.parser.ShellCommand;
import com.zenriza.shell.parser.ShellCommandParameter;

import java.io.File;
import java.io.IOException;
import java.util.stream.Collectors;

import org.apache.felix.shell.Command;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.egit.core.RepositoryCache;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.core.op.MergeOperation;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.osgi.service.component.annotations.Component;

@ShellCommand
@Component(property = { 
			 "osgi.command.scope" + "="+"xdi",      //
			 "osgi.command.function" + "=" + "gitLogicalMerge"//
			 },  service = Command.class, enabled = true)
public class GitLogicalMergeCommand extends AbstactGitLogicalCommand {

	@ShellCommandParameter(commutator = "repositoryName")
	private String repositoryName;
	
	@ShellCommandParameter(commutator = "reference")
	private String referenceName;
	
	@ShellCommandParameter(commutator = "verbose")
	private boolean verbose;
	
	// Rebuilds a command line for execute: options starting with "-" stay bare, values are quoted,
	// so ("-repositoryName", "my repo") gives gitLogicalMerge -repositoryName "my repo" .
	public void gitLogicalMerge(final String ... parameters) {
		StringBuilder b = new StringBuilder();
		b.append(getName()+" ");

		for(String s:parameters) {
			if(s.startsWith("-"))
			{
				b.append(s+" ");
			}else {
				b.append("\""+s+"\" ");
			}
		}


		execute(b.toString(), System.out, System.err);
	}
	
	@Override
	protected String doExecute() throws Exception {
		Repository repository = null;
		// A repository matches when the parent folder of its configured path has the given name,
		// e.g. "/work/proj/.git" matches "proj"; the loop does not stop, so the last match wins,
		// and entries whose lookup fails are skipped.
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
			throw new Exception(String.format(Messages.GitLogicalMergeCommand_repositoryNotFoundMessage, this.repositoryName));
		}

		// A null reference means the name did not resolve in this repository.
		Ref ref = repository.findRef(this.referenceName);
		
		if(ref == null )
		{
			throw new Exception(String.format(Messages.GitLogicalMergeCommand_referenceNotFoundMessage, this.referenceName));
		}

	
		//make sure EMF compare resolution is used.
		EnableEMFCompareHandler.enableEMFCompare(true);
		MergeOperation merge = new MergeOperation(repository, this.referenceName);
		merge.setCommit(true);
		// FF fast-forwards when possible and otherwise creates a merge commit, since setCommit is
		// true.
		merge.setFastForwardMode(MergeCommand.FastForwardMode.FF);
		merge.execute(new NullProgressMonitor());
		
		MergeResult mergeResult = merge.getResult();
		// A null result is reported as success.
		if (mergeResult != null) {
			switch(mergeResult.getMergeStatus()) {
			case FAILED:
			case CONFLICTING:
			case ABORTED:
				// Only these three statuses are failures; any other status reaches the success
				// message.
				throw new MergeFailureException(mergeResult, verbose); 
			default:
				break;
			}
		}

		return String.format(Messages.GitLogicalMergeCommand_mergeSuccessMessage,this.referenceName);
	}

	@Override
	public String getName() {
		return "gitLogicalMerge";
	}


	@Override
	public String getUsage() {
		return getName()+" -repositoryName <repository> -reference <branchName> [-verbose]";
	}


	@Override
	public String getShortDescription() {
		return "Performs a merge of the specified reference. It uses xDI EMFCompare simple conflict resolution strategy.";
	}

	// Package-visible and static so the pull command can throw it for the merge part of a pull.
	static class MergeFailureException extends Exception{
		MergeResult result;
		boolean verbose;
		
		MergeFailureException(MergeResult r, boolean verbose){
			// Checked only when assertions are enabled.
			assert(r.getConflicts()!=null && !r.getConflicts().isEmpty());
			this.result = r;
			this.verbose = verbose;
		}
		@Override
		public String getMessage() {
			String message = Messages.GitLogicalMergeCommand_mergeErrorMessage;
			
			if(result.getMergeStatus() == MergeResult.MergeStatus.CONFLICTING) {
				message = Messages.GitLogicalMergeCommand_mergeConflictMessage;
			}

			if(!verbose) {
				// Without verbose, a hint about the verbose option is appended and no paths are
				// listed.
				message +=Messages.GitLogicalPullCommand_verboseOptionMessage;
			}
			// Message and path list are joined by a newline; without verbose the second part is
			// empty.
			return  String.format("%s\n%s", message, verbose?dumpFailure():"");
		}
		
		/**
		 * FAILED lists each failing path with its reason. Other statuses list the conflicting
		 * paths, if any. Both are sorted so the output order is stable.
		 */
		String dumpFailure() {
			String message = "";

			if(result.getMergeStatus() == MergeResult.MergeStatus.FAILED) {
				message = result.getFailingPaths().keySet().stream()
						 .map(p ->   String.format("%s=%s", p, result.getFailingPaths().get(p)))
						 .sorted()
				         .collect(Collectors.joining("\n"));
			}else if(result.getConflicts() != null) {
				message = result.getConflicts().keySet().stream()
						 .sorted()
				         .collect(Collectors.joining("\n"));
			}					
			
			return message;
		}
		
	}


	@Override
	protected void clearParameters() {
		// All three fields are reset because a flag or option left out of the next line is not
		// assigned by parsing.
		this.referenceName = null;
		this.repositoryName = null;
		this.verbose = false;	
	}
}

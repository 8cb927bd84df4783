// Stand-in for EMF Compare's Git blob of a workspace file: a blob that knows its workspace path.
package org.eclipse.emf.compare.egit.internal.storage;

import org.eclipse.core.runtime.IPath;
import org.eclipse.egit.core.storage.GitBlobStorage;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;

public class WorkspaceGitBlobStorage extends GitBlobStorage {

	private final IPath workspacePath;

	public WorkspaceGitBlobStorage(Repository db, String path, ObjectId blob, IPath workspacePath) {
		super(db, path, blob);
		this.workspacePath = workspacePath;
	}

	public IPath getWorkspacePath() {
		return workspacePath;
	}
}

// Stand-in for EGit's GitBlobStorage: a blob of a repository, read with JGit.
package org.eclipse.egit.core.storage;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.egit.core.Activator;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;

public class GitBlobStorage extends PlatformObject implements IStorage {

	private final Repository db;

	private final String path;

	private final ObjectId blobId;

	public GitBlobStorage(Repository db, String path, ObjectId blob) {
		this.db = db;
		this.path = path;
		this.blobId = blob;
	}

	@Override
	public InputStream getContents() throws CoreException {
		// This stub has no case for a null blob id, which EGit's storage reads as empty content.
		try {
			return db.open(blobId).openStream();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Activator.getPluginId(), e.getMessage(), e));
		}
	}

	/** The working tree folder's name followed by the repository-relative path. */
	@Override
	public IPath getFullPath() {
		return new Path(db.getWorkTree().getName()).append(path);
	}

	public IPath getAbsolutePath() {
		return new Path(db.getWorkTree().getAbsolutePath()).append(path);
	}

	@Override
	public String getName() {
		return getFullPath().lastSegment();
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}
}

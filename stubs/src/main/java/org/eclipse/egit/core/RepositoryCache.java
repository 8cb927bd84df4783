// Stand-in for EGit's RepositoryCache: opens each git directory once with JGit and keeps it.
package org.eclipse.egit.core;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

public class RepositoryCache {

	public static final RepositoryCache INSTANCE = new RepositoryCache();

	private final Map<File, Repository> repositories = new HashMap<>();

	public synchronized Repository lookupRepository(File gitDir) throws IOException {
		File key = gitDir.getAbsoluteFile();
		Repository repository = repositories.get(key);
		if (repository == null) {
			repository = new FileRepositoryBuilder().setGitDir(key).setMustExist(true).build();
			repositories.put(key, repository);
		}
		return repository;
	}
}

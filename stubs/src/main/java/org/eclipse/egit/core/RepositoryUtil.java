// Stand-in for EGit's RepositoryUtil: the configured repositories come from the setting
// "egit.repositories" (git directories separated by the path separator).
package org.eclipse.egit.core;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class RepositoryUtil {

	public static final RepositoryUtil INSTANCE = new RepositoryUtil();

	public List<String> getConfiguredRepositories() {
		String setting = System.getProperty("egit.repositories", "");
		return setting.isEmpty() ? List.of() : Arrays.asList(setting.split(File.pathSeparator));
	}
}

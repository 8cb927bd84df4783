// Stand-in for EGit's preference keys: only the key of the preferred merge strategy.
package org.eclipse.egit.core;

public final class GitCorePreferences {

	public static final String core_preferredMergeStrategy = "core_preferredMergeStrategy"; //$NON-NLS-1$

	private GitCorePreferences() {
	}
}

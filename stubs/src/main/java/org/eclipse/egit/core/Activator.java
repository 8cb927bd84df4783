// Stand-in for EGit core's plug-in class: only the preferred merge strategy, read from the
// instance preferences of node "org.eclipse.egit.core".
package org.eclipse.egit.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jgit.merge.MergeStrategy;

public class Activator {

	private static final Activator PLUGIN = new Activator();

	public static Activator getDefault() {
		return PLUGIN;
	}

	public static String getPluginId() {
		return "org.eclipse.egit.core"; //$NON-NLS-1$
	}

	/** The strategy named by the preference, or null for JGit's default. */
	public MergeStrategy getPreferredMergeStrategy() {
		String name = InstanceScope.INSTANCE.getNode(getPluginId())
				.get(GitCorePreferences.core_preferredMergeStrategy, null);
		return name == null ? null : MergeStrategy.get(name);
	}
}

package com.zenriza.emf.compare.integration.handler;

import com.zenriza.emf.compare.integration.egit.jgit.StbThreeWayMergeStrategy;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.egit.core.Activator;
import org.eclipse.egit.core.GitCorePreferences;
import org.eclipse.jgit.merge.MergeStrategy;

/**
 * Turns the EMF Compare merge strategy on or off as EGit's preferred merge strategy.
 */
public class EnableEMFCompareHandler {

	private static final StbThreeWayMergeStrategy STRATEGY = new StbThreeWayMergeStrategy();

	public static synchronized void enableEMFCompare(boolean enable) {
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(Activator.getPluginId());
		if (enable) {
			// The registry refuses a second strategy under the same name.
			if (MergeStrategy.get(STRATEGY.getName()) == null) {
				MergeStrategy.register(STRATEGY);
			}
			preferences.put(GitCorePreferences.core_preferredMergeStrategy, STRATEGY.getName());
		} else {
			preferences.remove(GitCorePreferences.core_preferredMergeStrategy);
		}
	}
}

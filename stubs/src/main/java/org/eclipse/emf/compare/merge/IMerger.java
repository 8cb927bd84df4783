// Stand-in for EMF Compare's merger type, with the registry that gives a difference its merger.
package org.eclipse.emf.compare.merge;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;

public interface IMerger {

	void copyRightToLeft(Diff target, Monitor monitor);

	interface Registry {

		IMerger getHighestRankingMerger(Diff target);
	}
}

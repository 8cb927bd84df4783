// Stand-in for EMF Compare's batch merger: merges each difference that its filter accepts.
package org.eclipse.emf.compare.merge;

import java.util.function.Predicate;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;

public class BatchMerger implements IBatchMerger {

	private final IMerger.Registry registry;

	private final Predicate<? super Diff> filter;

	public BatchMerger(IMerger.Registry registry, Predicate<? super Diff> filter) {
		this.registry = registry;
		this.filter = filter;
	}

	/**
	 * This stub merges in iteration order, unlike EMF Compare, which merges each difference's
	 * requirements first.
	 */
	@Override
	public void copyAllRightToLeft(Iterable<? extends Diff> differences, Monitor monitor) {
		for (Diff diff : differences) {
			if (filter.test(diff)) {
				registry.getHighestRankingMerger(diff).copyRightToLeft(diff, monitor);
			}
		}
	}
}

// Stand-in for EMF Compare's predicates: only the filter by side.
package org.eclipse.emf.compare.utils;

import java.util.function.Predicate;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceSource;

public final class EMFComparePredicates {

	private EMFComparePredicates() {
	}

	public static Predicate<Diff> fromSide(DifferenceSource source) {
		return diff -> diff.getSource() == source;
	}
}

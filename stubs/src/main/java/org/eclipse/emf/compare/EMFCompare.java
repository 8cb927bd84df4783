// Stand-in for EMF Compare's comparator: matches the three sides, lets the diff engine find the
// differences, and makes a conflict of each feature changed on both sides.
package org.eclipse.emf.compare;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.compare.diff.DefaultDiffEngine;
import org.eclipse.emf.compare.diff.IDiffEngine;
import org.eclipse.emf.compare.scope.IComparisonScope;

/**
 * Unlike EMF Compare, which runs match, requirement, equivalence and conflict engines, this stub
 * conflicts only two differences from opposite sides with the same key and feature name, marking
 * PSEUDO when their values are equal.
 */
public class EMFCompare {

	private final IDiffEngine diffEngine;

	private EMFCompare(IDiffEngine diffEngine) {
		this.diffEngine = diffEngine;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static IComparisonScope createDefaultScope(Notifier left, Notifier right, Notifier origin) {
		return new IComparisonScope() {
			@Override
			public Notifier getLeft() {
				return left;
			}

			@Override
			public Notifier getRight() {
				return right;
			}

			@Override
			public Notifier getOrigin() {
				return origin;
			}
		};
	}

	public Comparison compare(IComparisonScope scope) {
		Comparison comparison = new Comparison(scope.getLeft(), scope.getRight(), scope.getOrigin());
		diffEngine.diff(comparison, new BasicMonitor());
		Map<String, Diff> changes = new HashMap<>();
		for (Diff diff : comparison.getDifferences()) {
			String change = diff.getKey() + "#" + diff.getFeature().getName(); //$NON-NLS-1$
			Diff other = changes.put(change, diff);
			if (other != null && other.getSource() != diff.getSource()) {
				boolean agree = Objects.equals(Comparison.value(other.getObject(), other.getFeature()),
						Comparison.value(diff.getObject(), diff.getFeature()));
				comparison.getConflicts().add(new Conflict(agree ? ConflictKind.PSEUDO : ConflictKind.REAL));
			}
		}
		return comparison;
	}

	public static class Builder {

		private IDiffEngine diffEngine = new DefaultDiffEngine();

		public Builder setDiffEngine(IDiffEngine diffEngine) {
			this.diffEngine = diffEngine;
			return this;
		}

		public EMFCompare build() {
			return new EMFCompare(diffEngine);
		}
	}
}

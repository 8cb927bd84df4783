// Stand-in for EMF Compare's Diff: a feature of a matched object whose value on one side differs
// from the origin.
package org.eclipse.emf.compare;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class Diff {

	private final Comparison comparison;

	private final DifferenceSource source;

	private final String key;

	private final EObject object;

	private final EStructuralFeature feature;

	public Diff(Comparison comparison, DifferenceSource source, String key, EObject object, EStructuralFeature feature) {
		this.comparison = comparison;
		this.source = source;
		this.key = key;
		this.object = object;
		this.feature = feature;
	}

	public Comparison getComparison() {
		return comparison;
	}

	public DifferenceSource getSource() {
		return source;
	}

	/** The match key of the changed object. */
	public String getKey() {
		return key;
	}

	/** The changed object, on the side of this difference. */
	public EObject getObject() {
		return object;
	}

	public EStructuralFeature getFeature() {
		return feature;
	}
}

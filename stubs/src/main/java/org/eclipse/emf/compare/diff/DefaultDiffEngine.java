// Stand-in for EMF Compare's default diff engine: a difference for each saved feature of a matched
// object whose value on the left or right side differs from the origin. Objects that the origin
// lacks show as a difference of their container.
package org.eclipse.emf.compare.diff;

import java.util.Map;
import java.util.Objects;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class DefaultDiffEngine implements IDiffEngine {

	@Override
	public void diff(Comparison comparison, Monitor monitor) {
		diff(comparison, comparison.getLeftObjects(), DifferenceSource.LEFT);
		diff(comparison, comparison.getRightObjects(), DifferenceSource.RIGHT);
	}

	private void diff(Comparison comparison, Map<String, EObject> side, DifferenceSource source) {
		side.forEach((key, object) -> {
			EObject origin = comparison.getOriginObjects().get(key);
			if (origin != null && origin.eClass() == object.eClass()) {
				for (EStructuralFeature feature : object.eClass().getEAllStructuralFeatures()) {
					if (feature.isChangeable() && !feature.isDerived() && !feature.isTransient()
							&& !Objects.equals(Comparison.value(object, feature), Comparison.value(origin, feature))) {
						comparison.getDifferences().add(new Diff(comparison, source, key, object, feature));
					}
				}
			}
		});
	}
}

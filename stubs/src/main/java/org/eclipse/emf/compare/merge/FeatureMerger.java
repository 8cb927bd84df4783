// Stand-in merger: sets the changed feature of the left match to the difference's value. Referenced
// objects become their left matches; contained objects that the left side lacks are copied.
package org.eclipse.emf.compare.merge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class FeatureMerger implements IMerger {

	@Override
	public void copyRightToLeft(Diff target, Monitor monitor) {
		Map<String, EObject> left = target.getComparison().getLeftObjects();
		EObject match = left.get(target.getKey());
		EStructuralFeature feature = target.getFeature();
		Object value = target.getObject().eGet(feature);
		if (match == null) {
			return;
		}
		if (feature instanceof EReference) {
			List<Object> values = new ArrayList<>();
			for (Object object : feature.isMany() ? (List<?>) value : Collections.singletonList(value)) {
				EObject leftObject = object == null ? null : left.get(Comparison.key((EObject) object));
				values.add(leftObject != null || object == null ? leftObject
						: ((EReference) feature).isContainment() ? EcoreUtil.copy((EObject) object) : object);
			}
			value = feature.isMany() ? values : values.get(0);
		}
		match.eSet(feature, value);
	}
}

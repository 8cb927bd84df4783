// Stand-in for EMF Compare's Comparison: the objects of the three sides, matched by XMI id where
// there is one and else by their containment position, with the differences and conflicts found.
package org.eclipse.emf.compare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class Comparison {

	private Diagnostic diagnostic = Diagnostic.OK_INSTANCE;

	private final Map<String, EObject> left, right, origin;

	private final List<Diff> differences = new ArrayList<>();

	private final List<Conflict> conflicts = new ArrayList<>();

	Comparison(Notifier left, Notifier right, Notifier origin) {
		this.left = match(left);
		this.right = match(right);
		this.origin = match(origin);
	}

	/** The objects of one side by key; a resource that failed to load makes the diagnostic an ERROR. */
	private Map<String, EObject> match(Notifier side) {
		Map<String, EObject> objects = new LinkedHashMap<>();
		for (Iterator<Object> it = EcoreUtil.getAllContents(Collections.singleton(side), false); it.hasNext();) {
			Object content = it.next();
			if (content instanceof EObject) {
				objects.put(key((EObject) content), (EObject) content);
			} else if (content instanceof Resource && !((Resource) content).getErrors().isEmpty()) {
				diagnostic = new BasicDiagnostic(Diagnostic.ERROR, "org.eclipse.emf.compare", 0, //$NON-NLS-1$
						((Resource) content).getURI() + " failed to load", null); //$NON-NLS-1$
			}
		}
		return objects;
	}

	public static String key(EObject object) {
		Resource resource = object.eResource();
		String id = resource instanceof XMLResource ? ((XMLResource) resource).getID(object) : null;
		EObject container = object.eContainer();
		if (id != null || resource == null) {
			return id != null ? id : EcoreUtil.getURI(object).toString();
		} else if (container == null) {
			return resource.getURI() + "#" + resource.getContents().indexOf(object); //$NON-NLS-1$
		}
		EStructuralFeature feature = object.eContainingFeature();
		return key(container) + "/" + feature.getName() //$NON-NLS-1$
				+ (feature.isMany() ? "." + ((List<?>) container.eGet(feature)).indexOf(object) : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A feature's value, where referenced objects stand as their keys. */
	public static Object value(EObject object, EStructuralFeature feature) {
		Object value = object.eGet(feature);
		if (!(feature instanceof EReference)) {
			return value;
		}
		List<String> keys = new ArrayList<>();
		for (Object target : feature.isMany() ? (List<?>) value : Collections.singletonList(value)) {
			keys.add(target == null ? null : key((EObject) target));
		}
		return keys;
	}

	public Map<String, EObject> getLeftObjects() {
		return left;
	}

	public Map<String, EObject> getRightObjects() {
		return right;
	}

	public Map<String, EObject> getOriginObjects() {
		return origin;
	}

	public List<Diff> getDifferences() {
		return differences;
	}

	public List<Conflict> getConflicts() {
		return conflicts;
	}

	public Diagnostic getDiagnostic() {
		return diagnostic;
	}
}

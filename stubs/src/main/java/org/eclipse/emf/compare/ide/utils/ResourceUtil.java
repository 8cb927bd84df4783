// Stand-in for EMF Compare's resource utilities: only saving.
package org.eclipse.emf.compare.ide.utils;

import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

public final class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * This stub ignores the traversals and saves every resource, unlike EMF Compare, which saves
	 * only resources they cover.
	 */
	public static void saveAllResources(ResourceSet resourceSet, Map<?, ?> options, StorageTraversal leftTraversal,
			StorageTraversal rightTraversal, StorageTraversal originTraversal) {
		for (Resource resource : resourceSet.getResources()) {
			saveResource(resource, options);
		}
	}

	public static void saveResource(Resource resource, Map<?, ?> options) {
		try {
			resource.save(options);
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}
}

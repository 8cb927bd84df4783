// Stand-in for EMF Compare's storage path provider type.
package org.eclipse.emf.compare.ide.utils;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;

public interface IStoragePathProvider {

	IPath computeFixedPath(IStorage storage);
}

// Stand-in for EMF Compare's path provider of Git blobs: the storage's own full path.
package org.eclipse.emf.compare.egit.internal.adapter;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.compare.ide.utils.IStoragePathProvider;

public class BlobStoragePathProvider implements IStoragePathProvider {

	@Override
	public IPath computeFixedPath(IStorage storage) {
		return storage.getFullPath();
	}
}

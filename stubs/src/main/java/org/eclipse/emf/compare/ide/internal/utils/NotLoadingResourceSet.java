// Stand-in for EMF Compare's NotLoadingResourceSet: one resource for each storage of a traversal,
// loaded from the storage's contents, with load errors kept on the resource.
package org.eclipse.emf.compare.ide.internal.utils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.ide.internal.hook.ResourceSetHookRegistry;
import org.eclipse.emf.compare.ide.utils.IStoragePathProvider;
import org.eclipse.emf.compare.ide.utils.StorageTraversal;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMIException;

public class NotLoadingResourceSet extends ResourceSetImpl {

	/**
	 * A path that starts with a scheme, such as file:, is a URI as it stands (off Windows, IPath
	 * keeps "file:" as a first segment); any other is a workspace path.
	 */
	public static NotLoadingResourceSet create(StorageTraversal traversal, IProgressMonitor monitor,
			ResourceSetHookRegistry hookRegistry) {
		NotLoadingResourceSet resourceSet = new NotLoadingResourceSet();
		for (IStorage storage : traversal.getStorages()) {
			Object provider = Platform.getAdapterManager().loadAdapter(storage, IStoragePathProvider.class.getName());
			IPath path = provider instanceof IStoragePathProvider
					? ((IStoragePathProvider) provider).computeFixedPath(storage)
					: storage.getFullPath();
			URI uri = URI.createURI(path.makeRelative().toString());
			Resource resource = resourceSet
					.createResource(uri.scheme() != null ? uri : URI.createPlatformResourceURI(path.toString(), true));
			try (InputStream contents = storage.getContents()) {
				resource.load(contents, resourceSet.getLoadOptions());
			} catch (IOException | CoreException e) {
				resource.getErrors().add(new XMIException(e));
			}
		}
		return resourceSet;
	}
}

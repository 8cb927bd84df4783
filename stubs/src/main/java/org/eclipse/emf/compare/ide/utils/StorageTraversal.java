// Stand-in for EMF Compare's storage traversal: the storages of one side.
package org.eclipse.emf.compare.ide.utils;

import java.util.Set;

import org.eclipse.core.resources.IStorage;

public class StorageTraversal {

	private final Set<? extends IStorage> storages;

	public StorageTraversal(Set<? extends IStorage> storages) {
		this.storages = storages;
	}

	public Set<? extends IStorage> getStorages() {
		return storages;
	}
}

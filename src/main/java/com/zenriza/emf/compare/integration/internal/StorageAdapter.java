/*
 * Finds workspace files by path suffix: a FullPathVisitor handed to a resource's accept call
 * gathers each IFile whose trailing segments equal the path, and getMatchingFiles gives them
 * afterwards.
 */
package com.zenriza.emf.compare.integration.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.IPath;

public class StorageAdapter {

	/**
	 * Collects, in the order visited, the workspace files whose full path ends with the given path.
	 */
	public static class FullPathVisitor implements IResourceVisitor {

		private final IPath path;

		private final List<IFile> matchingFiles = new ArrayList<>();

		public FullPathVisitor(IPath path) {
			this.path = path;
		}

		@Override
		public boolean visit(IResource resource) {
			IPath fullPath = resource.getFullPath();
			// For example, /proj/m.ecore (2 segments) against m.ecore (1) gives extra 1, so one
			// leading segment is dropped before comparing; a negative value means the resource is
			// too short to match.
			int extra = fullPath.segmentCount() - path.segmentCount();
			if (resource instanceof IFile && extra >= 0
					&& fullPath.removeFirstSegments(extra).makeRelative().equals(path.makeRelative())) {
				matchingFiles.add((IFile) resource);
			}
			return true;
		}

		public List<IFile> getMatchingFiles() {
			return matchingFiles;
		}
	}
}

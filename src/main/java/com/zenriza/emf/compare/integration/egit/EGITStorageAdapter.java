/*
 * Supplies an IStoragePathProvider for Git blob storages, so a blob is named by a workspace path
 * when one can be found. getAdapter answers only for a GitBlobStorage asked for
 * IStoragePathProvider and returns an anonymous BlobStoragePathProvider. Its computeFixedPath
 * tries, in order: the workspace path carried by a WorkspaceGitBlobStorage, the workspace file at
 * the blob's absolute location, a location URI built from the repository folder and the storage
 * full path, a search of the whole workspace by full path, and finally a "file:/" path.
 */
package com.zenriza.emf.compare.integration.egit;

import com.zenriza.emf.compare.integration.internal.StorageAdapter;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.core.storage.GitBlobStorage;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.egit.internal.adapter.BlobStoragePathProvider;
import org.eclipse.emf.compare.egit.internal.storage.WorkspaceGitBlobStorage;
import org.eclipse.emf.compare.ide.utils.IStoragePathProvider;
import org.eclipse.jgit.lib.Repository;

/**
 * 
 * This class is in charge of the creation of the storage path provider that is
 * used for Git blob storages.
 * 
 */
@SuppressWarnings("restriction")
public class EGITStorageAdapter implements IAdapterFactory {

	/**
	 * Any other pairing of object and adapter type falls through to null at the end.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof GitBlobStorage
				&& adapterType == IStoragePathProvider.class) {
			return (T) new BlobStoragePathProvider() {
				@Override
				public IPath computeFixedPath(IStorage storage) {
					IPath path = null;
					// Tested before the general GitBlobStorage branch so a workspace path already
					// carried by the storage is used as is.
					if (storage instanceof WorkspaceGitBlobStorage) {
						path = ((WorkspaceGitBlobStorage) storage)
								.getWorkspacePath();
					} else if (storage instanceof GitBlobStorage) {
						IPath absolutePath = ((GitBlobStorage) storage)
								.getAbsolutePath();
						IWorkspaceRoot workspaceRoot = ResourcesPlugin
								.getWorkspace().getRoot();
						// Gives null when the absolute location is not inside a workspace project,
						// which starts the fallback search below.
						IFile file = workspaceRoot.getFileForLocation(absolutePath);
						if (file == null) {
							boolean accessible;
							try {
								// the repository of the blob is only reachable through its private field
								Field db = GitBlobStorage.class
										.getDeclaredField("db");
								// Saved so the finally block puts the field's accessibility back
								// as it was.
								accessible = db.isAccessible();
								try {
									db.setAccessible(true);
									File repo = ((Repository) db.get(adaptableObject))
											.getDirectory();
									// The parent of this parent directory is the prefix for the
									// location URI built below.
									File repoGitFolder = repo.getParentFile();

									String locationPath = null;
									String fileExtension = storage.getFullPath()
											.getFileExtension();
									// Cuts the extension at its first space, so a full path
									// "/p/m.uml 1a2b" becomes "/p/m.uml"; the next branch does the
									// same at an escaped "%20".
									if (fileExtension.contains(" ")) {
										fileExtension = fileExtension
												.substring(0, fileExtension
														.indexOf(" "));
										locationPath = repoGitFolder
												.getParentFile().toURI()
												.toString()
												+ storage.getFullPath()
														.removeFileExtension()
														.addFileExtension(
																fileExtension);
									} else if (fileExtension.contains("%20")) {
										fileExtension = fileExtension
												.substring(0, fileExtension
														.indexOf("%20"));
										locationPath = repoGitFolder
												.getParentFile().toURI()
												.toString()
												+ storage.getFullPath()
														.removeFileExtension()
														.addFileExtension(
																fileExtension);
									} else {
										locationPath = repoGitFolder
												.getParentFile().toURI()
												.toString()
												+ storage.getFullPath();
									}
									// Each "/"-separated segment is encoded on its own, with
									// existing escapes kept, so the string can be parsed as a
									// java.net.URI.
									StringBuffer segmentBuf = new StringBuffer();
									for (String segment : locationPath
											.split("/")) {
										if (segmentBuf.length() > 0) {
											segmentBuf.append("/");
										}
										segmentBuf.append(URI.encodeSegment(
												segment, true));
									}
									java.net.URI locationURI = new java.net.URI(
											segmentBuf.toString());

									// A location can map to several workspace files; only the
									// first is returned.
									IFile[] files = workspaceRoot
											.findFilesForLocationURI(locationURI);
									if (files != null && files.length > 0) {
										return files[0].getFullPath();
									}
								} finally {
									db.setAccessible(accessible);
								}
							} catch (Exception e) {
								// Any failure in reflection or URI building falls through to the
								// workspace search below.
								e.printStackTrace();
							}
							// Walks the whole workspace with the storage full path; the first
							// matching file it reports is used.
							StorageAdapter.FullPathVisitor visitor = new StorageAdapter.FullPathVisitor(
									storage.getFullPath());
							try {
								ResourcesPlugin.getWorkspace().getRoot()
										.accept(visitor);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!visitor.getMatchingFiles().isEmpty()) {
								return visitor.getMatchingFiles().get(0)
										.getFullPath();
							} else {
								// Last resort when no workspace file matches: the absolute path
								// under a "file:/" prefix.
								return new Path("file:/")
										.append(absolutePath);
							}
						} else {
							path = file.getFullPath();
						}
					}
					// Stays null only when the storage is neither kind of blob storage.
					return path;
				}
			};
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		// Must stay in step with the type check in getAdapter.
		return new Class[] { IStoragePathProvider.class };
	}

}

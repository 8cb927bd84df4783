/*
 * Lets a model merge run before JGit's content merge: outside in-core mode, a path that is a
 * regular file on all three sides with three different blob ids goes to StbEMFResourceMerger. An
 * OK result is read back from the file the merger saved, staged as resolved and marked modified;
 * any other result, and every other entry, goes to JGit's own processEntry.
 */
package com.zenriza.emf.compare.integration.egit.jgit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.egit.core.storage.GitBlobStorage;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.jgit.attributes.Attributes;
import org.eclipse.jgit.dircache.DirCacheBuildIterator;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.RecursiveMerger;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.WorkingTreeIterator;

/**
 * JGit's recursive merge, except that a file changed on both sides is first merged as a model by
 * {@link StbEMFResourceMerger}. When that fails, JGit's own merge handles the file.
 */
public class StbRecursiveMerger extends RecursiveMerger {

	protected StbRecursiveMerger(Repository local, boolean inCore) {
		super(local, inCore);
	}

	protected StbRecursiveMerger(ObjectInserter inserter, Config config) {
		super(inserter, config);
	}

	@Override
	protected boolean processEntry(CanonicalTreeParser base, CanonicalTreeParser ours, CanonicalTreeParser theirs,
			DirCacheBuildIterator index, WorkingTreeIterator work, boolean ignoreConflicts, Attributes[] attributes)
			throws IOException {
		// In-core merges have no working tree to save the merged model into; when any two ids are
		// equal, JGit takes one side without a content merge, so the model merge is not needed.
		if (!inCore && isRegularFile(T_BASE) && isRegularFile(T_OURS) && isRegularFile(T_THEIRS)
				&& !tw.idEqual(T_BASE, T_OURS) && !tw.idEqual(T_BASE, T_THEIRS) && !tw.idEqual(T_OURS, T_THEIRS)) {
			String path = tw.getPathString();
			StbEMFResourceMerger merger = new StbEMFResourceMerger(
					new GitBlobStorage(getRepository(), path, tw.getObjectId(T_OURS)),
					new GitBlobStorage(getRepository(), path, tw.getObjectId(T_THEIRS)),
					new GitBlobStorage(getRepository(), path, tw.getObjectId(T_BASE)));
			try {
				if (merger.merge(null, new NullProgressMonitor()).isOK()) {
					// The merged model was saved in the working tree: it goes into the index as
					// resolved.
					byte[] merged;
					try (InputStream in = URIConverter.INSTANCE.createInputStream(merger.savedResourceURI)) {
						merged = in.readAllBytes();
					}
					// Stage 0 records the path as resolved; the merged bytes are read fully first
					// because this call needs their length as well as the stream.
					workTreeUpdater.insertToIndex(new ByteArrayInputStream(merged), tw.getRawPath(),
							FileMode.REGULAR_FILE, DirCacheEntry.STAGE_0, Instant.now(), merged.length, null);
					workTreeUpdater.markAsModified(path);
					return true;
				}
			} catch (CoreException e) {
				// Wrapped to fit processEntry's IOException signature, so a failing model merge
				// aborts the whole merge instead of falling back to JGit.
				throw new IOException(e);
			}
		}
		return super.processEntry(base, ours, theirs, index, work, ignoreConflicts, attributes);
	}

	private boolean isRegularFile(int tree) {
		// The raw mode bits must equal a plain file's, so executable files, symlinks, submodules
		// and a side where the path is absent (mode 0) do not qualify.
		return tw.getRawMode(tree) == FileMode.REGULAR_FILE.getBits();
	}
}

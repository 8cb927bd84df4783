// Stand-in for EMF Compare's model merger base class: a merge of mappings, whose differences the
// registry's merger copies.
package org.eclipse.emf.compare.ide.ui.internal.logical;

import java.util.Set;

import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.compare.merge.FeatureMerger;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.team.core.mapping.IMergeContext;

public abstract class EMFResourceMappingMerger {

	protected static final IMerger.Registry MERGER_REGISTRY = diff -> new FeatureMerger();

	protected abstract void mergeMapping(ResourceMapping mapping, IMergeContext mergeContext,
			Set<ResourceMapping> failingMappings, IProgressMonitor monitor) throws CoreException;

	public abstract IStatus merge(IMergeContext mergeContext, IProgressMonitor monitor) throws CoreException;
}

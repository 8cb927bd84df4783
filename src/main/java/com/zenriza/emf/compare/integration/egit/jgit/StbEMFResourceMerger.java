/*
 * Runs a three-way EMF model merge of the three storages given to the constructor (left, right,
 * optional ancestor), not of mappings taken from the merge context. merge hands a null mapping to
 * mergeMapping. mergeMapping loads each storage into its own resource set and compares them with a
 * builder that uses XdiDiffEngine. It then either records a failure or copies right-side
 * differences into the left set and saves that set. save keeps the URI of a saved resource in
 * savedResourceURI.
 */
package com.zenriza.emf.compare.integration.egit.jgit;

import com.google.common.collect.ImmutableMap;
import com.zenriza.emf.compare.integration.internal.XdiDiffEngine;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.EMFCompare;
import org.eclipse.emf.compare.ide.EMFCompareIDEPlugin;
import org.eclipse.emf.compare.ide.internal.hook.ResourceSetHookRegistry;
import org.eclipse.emf.compare.ide.internal.utils.NotLoadingResourceSet;
import org.eclipse.emf.compare.ide.ui.internal.EMFCompareIDEUIMessages;
import org.eclipse.emf.compare.ide.ui.internal.logical.EMFResourceMappingMerger;
import org.eclipse.emf.compare.ide.utils.ResourceUtil;
import org.eclipse.emf.compare.ide.utils.StorageTraversal;
import org.eclipse.emf.compare.merge.BatchMerger;
import org.eclipse.emf.compare.merge.IBatchMerger;
import org.eclipse.emf.compare.rcp.internal.extension.impl.EMFCompareBuilderConfigurator;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.compare.utils.EMFComparePredicates;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.team.core.mapping.IMergeContext;
import org.eclipse.team.core.mapping.provider.MergeStatus;

public class StbEMFResourceMerger extends EMFResourceMappingMerger {

	/**
	 * Package-private constructor; ancestor may be null, in which case the origin resource set is
	 * built from an empty traversal.
	 */
	StbEMFResourceMerger(IStorage left, IStorage right, IStorage ancestor) {
		this.left = left;
		this.right = right;
		this.ancestor = ancestor;
	}
	
	IStorage left; 
	IStorage right;
	IStorage ancestor;
	
	
	
	/**
	 * Returns on the first conflict of kind REAL; other kinds are ignored, so a comparison holding
	 * only those still goes on to the batch merge.
	 */
	private boolean hasRealConflict(Comparison comparison) {
		for (Conflict conflict : comparison.getConflicts()) {
			if (conflict.getKind() == ConflictKind.REAL) {
				return true;
			}
		}

		return false;
	}


	@Override
	protected void mergeMapping(ResourceMapping externalMapping, IMergeContext context,
			Set<ResourceMapping> failures, IProgressMonitor monitor) throws CoreException {

		// Ten units: the batch merge gets a child of three, the resource-set creations share this
		// monitor, and whatever is left is cleared with setWorkRemaining(0) on both exits.
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 10);

		final ResourceSetHookRegistry resourceSetHookRegistry = EMFCompareIDEPlugin.getDefault().getResourceSetHookRegistry();
		// A null ancestor gives an empty traversal instead of a singleton set holding null.
		final StorageTraversal originLocation = new StorageTraversal(ancestor == null? Collections.EMPTY_SET: Collections
				.singleton(ancestor));
		final ResourceSet originSet = NotLoadingResourceSet.create(originLocation, subMonitor,
				resourceSetHookRegistry);
		final StorageTraversal leftLocation = new StorageTraversal(Collections.singleton(left));
		final ResourceSet leftSet = NotLoadingResourceSet.create(leftLocation, subMonitor,
				resourceSetHookRegistry);
		final StorageTraversal rightLocation = new StorageTraversal(Collections.singleton(right));
		final ResourceSet rightSet = NotLoadingResourceSet.create(rightLocation, subMonitor,
				resourceSetHookRegistry);

		final EMFCompare.Builder builder = EMFCompare.builder();
		
		// Differences are computed with XdiDiffEngine; the default configurator is applied
		// afterwards to the same builder.
		builder.setDiffEngine(new XdiDiffEngine());
		EMFCompareBuilderConfigurator.createDefault().configure(builder);
		
		final EMFCompare comparator = builder.build();
		// Argument order fixes the roles: left is the set that gets written, right the incoming
		// side and origin the common ancestor, which copyAllRightToLeft relies on.
		final IComparisonScope scope = EMFCompare.createDefaultScope(leftSet, rightSet, originSet);
		final Comparison comparison = comparator.compare(scope);

		Diagnostic comparisonDiag = comparison.getDiagnostic();
		// When called from merge, externalMapping is null, so failures gets a null entry; merge
		// only checks that the set is non-empty.
		if (comparisonDiag.getSeverity() == Diagnostic.ERROR) {
			// If the original comparison encountered errors, we can't merge. Skip.
			failures.add(externalMapping);
			subMonitor.setWorkRemaining(0);
			return;
		}

		if (hasRealConflict(comparison)) {
			// If the comparison contains real conflicts, we can't auto-merge. Skip.
			failures.add(externalMapping);
		} else {
			// Saving must come after the merge so the changed in-memory left resources are what
			// gets written.
			performBatchMerge(comparison, subMonitor.newChild(3));
			save(leftSet, leftLocation, rightLocation, originLocation);
		}

		subMonitor.setWorkRemaining(0);
	}

	private void performBatchMerge(Comparison comparison, SubMonitor subMonitor) {
		// The predicate keeps only differences whose source is RIGHT, and copyAllRightToLeft
		// applies them onto the left model.
		final IBatchMerger merger = new BatchMerger(MERGER_REGISTRY, EMFComparePredicates.fromSide(DifferenceSource.RIGHT));
		merger.copyAllRightToLeft(comparison.getDifferences(), BasicMonitor.toMonitor(subMonitor));
	}

	/**
	 * Stays null until save runs with a bare resource or a non-empty resource set; an empty set
	 * leaves the previous value.
	 */
	URI savedResourceURI=null;
	protected void save(Notifier output, StorageTraversal leftLocation,
			StorageTraversal rightLocation, StorageTraversal originStorage) {
		if (output instanceof ResourceSet) {
			// With the memory-buffer option, EMF serializes each resource to memory and writes it
			// only if the bytes differ from what is stored.
			ResourceUtil.saveAllResources((ResourceSet)output, ImmutableMap.of(Resource.OPTION_SAVE_ONLY_IF_CHANGED, Resource.OPTION_SAVE_ONLY_IF_CHANGED_MEMORY_BUFFER), leftLocation, rightLocation, originStorage);
			
			// Only the first resource's URI is kept, even when the set holds several.
			if (! ((ResourceSet)output).getResources().isEmpty())
				savedResourceURI =  ((ResourceSet)output).getResources().get(0).getURI();
			
		} else if (output instanceof Resource) {
			ResourceUtil.saveResource((Resource)output, ImmutableMap.of(Resource.OPTION_SAVE_ONLY_IF_CHANGED, Resource.OPTION_SAVE_ONLY_IF_CHANGED_MEMORY_BUFFER));
			savedResourceURI = ((Resource)output).getURI();
		}
	}
	



	@Override
	public IStatus merge(IMergeContext context, final IProgressMonitor monitor) throws CoreException {
		// All of the single unit goes to mergeMapping; the finally block calls done on the
		// caller's monitor even if mergeMapping throws.
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		try {
			final Set<ResourceMapping> failures = new HashSet<ResourceMapping>();

			mergeMapping(null, context, failures, subMonitor.newChild(1));

			IStatus result = Status.OK_STATUS;
			// Any recorded failure turns the result into a MergeStatus listing the failing
			// mappings; otherwise OK_STATUS is returned.
			if (!failures.isEmpty()) {
				ResourceMapping[] failingMappings = failures.toArray(new ResourceMapping[failures.size()]);
				result = new MergeStatus("org.eclipse.emf.compare.ide.ui", EMFCompareIDEUIMessages
						.getString("EMFResourceMappingMerger.mergeFailedConflicts"), failingMappings); //$NON-NLS-1$
			}
			return result;
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	

}

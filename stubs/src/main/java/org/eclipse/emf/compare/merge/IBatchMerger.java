// Stand-in for EMF Compare's batch merger type.
package org.eclipse.emf.compare.merge;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;

public interface IBatchMerger {

	void copyAllRightToLeft(Iterable<? extends Diff> differences, Monitor monitor);
}

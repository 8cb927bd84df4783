// Stand-in for EMF Compare's diff engine type.
package org.eclipse.emf.compare.diff;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;

public interface IDiffEngine {

	void diff(Comparison comparison, Monitor monitor);
}

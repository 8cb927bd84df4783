// Stand-in for EMF Compare's comparison scope: the three notifiers to compare.
package org.eclipse.emf.compare.scope;

import org.eclipse.emf.common.notify.Notifier;

public interface IComparisonScope {

	Notifier getLeft();

	Notifier getRight();

	Notifier getOrigin();
}

// Stand-in for EMF Compare's ConflictKind: REAL when both sides disagree, PSEUDO when they agree.
package org.eclipse.emf.compare;

public enum ConflictKind {
	REAL, PSEUDO
}

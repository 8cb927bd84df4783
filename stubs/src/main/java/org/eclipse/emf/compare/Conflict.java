// Stand-in for EMF Compare's Conflict: two differences on the same feature of the same object.
package org.eclipse.emf.compare;

public class Conflict {

	private final ConflictKind kind;

	Conflict(ConflictKind kind) {
		this.kind = kind;
	}

	public ConflictKind getKind() {
		return kind;
	}
}

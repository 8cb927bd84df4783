// Stand-in for EMF Compare's builder configurator: the stand-in has no preferences or registries to
// read, so the builder keeps its defaults.
package org.eclipse.emf.compare.rcp.internal.extension.impl;

import org.eclipse.emf.compare.EMFCompare;

public class EMFCompareBuilderConfigurator {

	public static EMFCompareBuilderConfigurator createDefault() {
		return new EMFCompareBuilderConfigurator();
	}

	public void configure(EMFCompare.Builder builder) {
	}
}

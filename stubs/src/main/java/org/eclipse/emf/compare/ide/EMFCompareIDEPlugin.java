// Stand-in for EMF Compare IDE's plug-in class: only the resource set hook registry.
package org.eclipse.emf.compare.ide;

import org.eclipse.emf.compare.ide.internal.hook.ResourceSetHookRegistry;

public class EMFCompareIDEPlugin {

	private static final EMFCompareIDEPlugin PLUGIN = new EMFCompareIDEPlugin();

	private final ResourceSetHookRegistry resourceSetHookRegistry = new ResourceSetHookRegistry();

	public static EMFCompareIDEPlugin getDefault() {
		return PLUGIN;
	}

	public ResourceSetHookRegistry getResourceSetHookRegistry() {
		return resourceSetHookRegistry;
	}
}

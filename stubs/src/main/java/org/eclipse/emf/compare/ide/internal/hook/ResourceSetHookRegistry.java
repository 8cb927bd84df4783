// Stand-in for EMF Compare's resource set hook registry: no hook is registered here.
package org.eclipse.emf.compare.ide.internal.hook;

public class ResourceSetHookRegistry {
}

// Stand-in for EMF Compare IDE UI's messages: the texts of EMFCompareIDEUIMessages.properties.
package org.eclipse.emf.compare.ide.ui.internal;

import java.util.ResourceBundle;

public final class EMFCompareIDEUIMessages {

	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("org.eclipse.emf.compare.ide.ui.internal.EMFCompareIDEUIMessages"); //$NON-NLS-1$

	private EMFCompareIDEUIMessages() {
	}

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
}

package com.zenriza.emf.compare.integration.internal;

import org.eclipse.emf.compare.diff.DefaultDiffEngine;

/**
 * The diff engine of the model merges; it finds differences as the default engine does.
 */
public class XdiDiffEngine extends DefaultDiffEngine {
}

/*
 * Holds the user-facing texts of the shell commands. The static block fills each public static
 * String from the messages bundle when the class loads, and the commands use several of them as
 * String.format patterns.
 */
package com.zenriza.emf.compare.integration.egit.command;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Class to deal with i18n.
 * 
 */
public class Messages extends NLS
{
    /**
     * Base name of the properties bundle that supplies the texts.
     */
    private static final String BUNDLE_NAME = "com.zenriza.emf.compare.integration.egit.command.messages"; //$NON-NLS-1$

    /**
     * Fields are matched to bundle keys by name, so renaming one needs the same change in the
     * properties file.
     */
    public static String GitLogicalMergeCommand_repositoryNotFoundMessage;
	public static String GitLogicalMergeCommand_referenceNotFoundMessage;
	public static String GitLogicalMergeCommand_mergeSuccessMessage;
	public static String GitLogicalMergeCommand_mergeErrorMessage;
	public static String GitLogicalMergeCommand_mergeConflictMessage;
    public static String GitLogicalPullCommand_pullRebaseConflictMessage;
    public static String GitLogicalPullCommand_pullRebaseErrorMessage;
    public static String GitLogicalPullCommand_unexpectedErrorMessage;
	public static String GitLogicalPullCommand_repositoryNotFoundError;
	public static String GitLogicalPullCommand_verboseOptionMessage;
	public static String GitLogicalPullCommand_pullSuccessMessage;
	public static String AbstactGitLogicalCommand_internalErrorMessage;
	
	/**
	 * Runs once, at class load, before any field is read.
	 */
	static
    {
        // initialize resource bundle
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages()
    {
    }

}

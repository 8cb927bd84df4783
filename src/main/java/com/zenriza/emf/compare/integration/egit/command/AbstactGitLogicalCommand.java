/*
 * Base for the Felix shell commands of this package. execute clears the parameter fields, parses
 * the text after the command name into annotated fields through CommandAnalyzer, runs doExecute,
 * and prints one "SUCCESS - " or "ERROR - " line to the output stream.
 */
package com.zenriza.emf.compare.integration.egit.command;

import com.zenriza.shell.parser.CommandAnalyzer;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.felix.shell.Command;

public abstract class AbstactGitLogicalCommand
	implements Command{
	
	protected abstract String doExecute() throws Exception;
	
	/**
	 * Resets parameter fields so values from an earlier call do not carry over.
	 */
	protected abstract void clearParameters();

	@Override
	public final void execute(String line, PrintStream out, PrintStream err) {
		clearParameters();
		
		PrintWriter writer = new PrintWriter(out);

		try{
			// Drops the name and one following character; "gitLogicalPull" alone gives
			// substring(15) on 14 characters, which throws and is reported as a parsing error.
			parseLine(line.trim().substring(getName().length()+1));
		}catch (Exception e) {
			e.printStackTrace(err);
			writer.println("ERROR - Command Parsing - "+e.getMessage());
			writer.flush();
			return;
		}
			
		try {
			String message = doExecute();
			writer.println("SUCCESS - "+ message);
		}catch (GitLogicalMergeCommand.MergeFailureException e) {
			writer.println("ERROR - " + e.getMessage());
			writer.flush();
			return;
		}catch(Exception e){
			writer.println("ERROR - "+ String.format(Messages.AbstactGitLogicalCommand_internalErrorMessage, e.getMessage()));
			writer.flush();
			e.printStackTrace(err);
			err.flush();
			return;
		}finally{
			writer.flush();
		}
		
	}
	
	/**
	 * Parses the command's line and injects the parameters value to its corresponding fields.
	 * @param line
	 * @throws Exception
	 */
	private void parseLine(String line) throws Exception {
		new CommandAnalyzer().prepare(this, line);
	}

}

// Stand-in for EGit's settings: only the remote connection timeout.
package org.eclipse.egit.core.settings;

public final class GitSettings {

	private GitSettings() {
	}

	/** Timeout for remote connections, in seconds. */
	public static int getRemoteConnectionTimeout() {
		return 30;
	}
}

package fr.lorlerex.oceanotron;

import fr.lorlerex.oceanotron.manager.SessionManager;

/**
 * Gives the front desks the services of the server core.
 */
public class ServiceLocator {

	private static final ServiceLocator INSTANCE = new ServiceLocator();

	public static ServiceLocator instance() {
		return INSTANCE;
	}

	/**
	 * @return a new session manager: one is kept per HTTP session and per reader query
	 */
	public SessionManager getSessionManager() {
		// Never cached, so each caller gets its own manager and none is shared between sessions.
		return new SessionManager();
	}
}

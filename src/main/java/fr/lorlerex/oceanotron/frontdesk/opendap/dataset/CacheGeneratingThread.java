/*
 * Runs the given servlet's generateFrontDeskCache as a Runnable so it can go to a thread; a
 * ManagerException or InterruptedException is printed to standard error and not rethrown.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.dataset;

import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.AbstractOPeNDAPServlet;
import fr.lorlerex.oceanotron.manager.ManagerException;

public class CacheGeneratingThread implements Runnable {

	AbstractOPeNDAPServlet servlet = null;
	
	public CacheGeneratingThread(AbstractOPeNDAPServlet servlet) {
		this.servlet = servlet;
	}
	
	@Override
	public void run() {
		try {
			servlet.generateFrontDeskCache();
		} catch (ManagerException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}

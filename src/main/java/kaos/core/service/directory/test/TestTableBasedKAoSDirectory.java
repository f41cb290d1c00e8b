/*
 * Exercises a TableBasedKAoSDirectory by registering three domains, then fake agents placed under
 * hosts, execution environments and containers across those domains, and printing domain
 * structures and membership checks. The wrapper methods forward to one shared directory and catch
 * its exceptions, so a failed step never stops the run. Order matters in main: domains are
 * registered before agents, A2111 is searched for and deregistered before the second round of
 * checks, and E12 is removed before the last dump so the output can be compared before and after.
 */
package kaos.core.service.directory.test;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;

import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.TableBasedKAoSDirectory;

import ri.acr.AcrAgentName;

public class TestTableBasedKAoSDirectory {

	/**
	 * The only directory every wrapper method forwards to; each test instance builds its own in
	 * the constructor.
	 */
	private TableBasedKAoSDirectory _dir = null;

	public TestTableBasedKAoSDirectory() {
		_dir = new TableBasedKAoSDirectory();
	}

	/**
	 * A null name skips setDomainName, leaving the name at the default of
	 * DefaultDomainDescription.
	 */
	public DomainDescription createDomainDescription(String domainName) {
		DefaultDomainDescription desc = new DefaultDomainDescription();
		if (domainName != null)
			desc.setDomainName(domainName);
		return desc;
	}

	/**
	 * An empty string leaves that field unset, which is how A1101, A1201 and A2201 are registered
	 * with no container; no string argument may be null, since equals is called on each of them.
	 */
	public DefaultKAoSAgentDescription createFakeAgentDescription(String host,
	                                                              String vmID,
	                                                              String container,
	                                                              Vector domainNames,
	                                                              String agentName) {
		DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();

		// Every element of domainNames must be a String or the cast throws; names are added in the
		// vector's order.
		Iterator names = domainNames.iterator();
		while (names.hasNext()) {
			String domainName = (String) names.next();
			desc.addDomainName(domainName);
		}

		if (!agentName.equals(""))
			desc.setAgentName(new AcrAgentName(agentName));
		if (!host.equals(""))
			desc.setHostAddress(host);
		if (!vmID.equals(""))
			desc.setExecutionEnv(vmID);
		if (!container.equals(""))
			desc.setAgentContainer(container);

		return desc;
	}

	/**
	 * Exceptions are printed and not rethrown, so main goes on to its next registration.
	 */
	public void register(AgentDescription desc) {
		try {
			_dir.register(desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception is dropped without output; main relies on this when it deregisters A1121
	 * before that agent was ever registered.
	 */
	public void deregister(AgentDescription desc) {
		try {
			_dir.deregister(desc);
		} catch (Exception e) {
			// deregistration failures are ignored
		}
	}

	/**
	 * Returns null when the directory's search throws, and otherwise whatever array the directory
	 * returns.
	 */
	public AgentDescription[] search(AgentDescription desc) {
		AgentDescription[] results = null;

		try {
			results = _dir.search(desc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	public void getDomainStructure(String domainName) {
		Map domain = _dir.getDomainStructure(domainName);
		System.out.println(" getDomainStructure: " + domainName + "\n" + domain);
	}

	public void isEntityInDomain(String domainName,
	                             String id) {
		System.out.println(" isEntityInDomain: " + domainName + " id: " + id + " " +
				_dir.isEntityInDomain(domainName, id));
	}

	public void removeExecEnv(String id) {
		System.out.println(" removeExecEnv: " + id);
		_dir.removeExecEnv(id);
	}

	public static void main(String[] argv) {
		TestTableBasedKAoSDirectory dir = new TestTableBasedKAoSDirectory();
		DomainDescription desc = dir.createDomainDescription("D1");
		dir.register(desc);
		desc = dir.createDomainDescription("D2");
		dir.register(desc);
		desc = dir.createDomainDescription("D3");
		dir.register(desc);

		Vector domains = new Vector();
		domains.add("D1");
		domains.add("D2");
		KAoSAgentDescription kdesc = dir.createFakeAgentDescription("H1", "E11", "C111",
				domains, "A1111");
		dir.register(kdesc);

		dir.getDomainStructure("D1");
		dir.isEntityInDomain("D1", "H1");
		dir.isEntityInDomain("D1", "E11");
		dir.isEntityInDomain("D1", "C111");
		dir.isEntityInDomain("D1", "A1111");

		domains = new Vector();
		domains.add("D2");
		domains.add("D3");
		kdesc = dir.createFakeAgentDescription("H1", "E11", "C112", domains,
				"A1121");
		// A1121 has not been registered yet at this point, so this deregistration can only fail,
		// and the wrapper hides that.
		dir.deregister(kdesc);
		dir.register(kdesc);

		domains = new Vector();
		domains.add("D1");
		kdesc = dir.createFakeAgentDescription("H1", "E11", "", domains, "A1101");
		dir.register(kdesc);

		domains = new Vector();
		domains.add("D3");
		kdesc = dir.createFakeAgentDescription("H1", "E12", "", domains, "A1201");
		dir.register(kdesc);

		domains = new Vector();
		domains.add("D1");
		domains.add("D3");
		kdesc = dir.createFakeAgentDescription("H1", "E12", "C121", domains,
				"A1211");
		dir.register(kdesc);

		domains = new Vector();
		domains.add("D2");
		kdesc = dir.createFakeAgentDescription("H2", "E21", "C211", domains,
				"A2111");
		dir.register(kdesc);

		domains = new Vector();
		domains.add("D2");
		domains.add("D3");
		kdesc = dir.createFakeAgentDescription("H2", "E21", "C212", domains,
				"A2121");
		dir.register(kdesc);

		domains = new Vector();
		domains.add("D1");
		kdesc = dir.createFakeAgentDescription("H2", "E21", "C212", domains,
				"A2122");
		dir.register(kdesc);

		domains = new Vector();
		domains.add("D3");
		kdesc = dir.createFakeAgentDescription("H2", "E22", "", domains, "A2201");
		dir.register(kdesc);

		// Rebuilds the same host, environment, container, domain and name used for A2111 earlier,
		// so this description serves both as the search template and as the argument for
		// deregistering that agent.
		domains = new Vector();
		domains.add("D2");
		kdesc = dir.createFakeAgentDescription("H2", "E21", "C211", domains,
				"A2111");
		AgentDescription[] searchList = dir.search(kdesc);
		// Only the first match is printed; a null result from the search wrapper would throw here.
		if (searchList.length > 0) {
			System.out.println(" \n\n Search results: " + searchList[0]);
		}
		dir.deregister(kdesc);

		// These checks and dumps run after A2111 was deregistered, so they show the directory
		// without it.
		dir.isEntityInDomain("D1", "E21");
		dir.isEntityInDomain("D1", "C211");
		dir.isEntityInDomain("D1", "A2111");
		dir.getDomainStructure("D1");
		dir.getDomainStructure("D2");
		dir.getDomainStructure("D3");

		dir.isEntityInDomain("D1", "E12");
		dir.isEntityInDomain("D1", "C121");
		dir.isEntityInDomain("D1", "A1211");
		dir.isEntityInDomain("D1", "A1201");

		dir.isEntityInDomain("D3", "A1201");
		dir.isEntityInDomain("D3", "A1211");

		System.out.println(" \n\n ");
		// E12 holds A1201 and A1211; the checks after this call repeat the earlier ones on the
		// same names so the two outputs line up.
		dir.removeExecEnv("E12");
		dir.getDomainStructure("D1");
		dir.getDomainStructure("D2");
		dir.getDomainStructure("D3");
		dir.isEntityInDomain("D1", "H1");
		dir.isEntityInDomain("D1", "E12");
		dir.isEntityInDomain("D1", "C121");
		dir.isEntityInDomain("D1", "A1211");
		dir.isEntityInDomain("D1", "A1201");
		dir.isEntityInDomain("D3", "A1201");
		dir.isEntityInDomain("D3", "A1211");

	}
}

/*
 * Builds commands by reflection and gives each one the helper and network requester held since
 * construction, so all commands from one factory share that pair.
 */
package com.telvelix.phone.apilib.scs.ccs;

/**
 * Manufacture defined implementations of commands
 */
public class DefaultCommandFactory implements CommandFactory {
	public CentralizedCommandHelper myHelper;
	public NetRequester myNetRequester;
	
	public DefaultCommandFactory(CentralizedCommandHelper pHelper, NetRequester pNetRequester) {
		myHelper = pHelper;
		myNetRequester = pNetRequester;
	}
	
	@Override
	public <T extends TypedBaseCentralizedCommand> T  create(Class<T> pClass) {
		try {
			// Needs an accessible no-argument constructor; any failure here is printed and the
			// caller gets null instead of an exception.
			TypedBaseCentralizedCommand procedure = pClass.newInstance();
			procedure.setNetRequester(myNetRequester);
			procedure.setHelper(myHelper);
			return (T) procedure;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends CentralizedCommandHelper> T getHelper() {
		return (T) myHelper;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends NetRequester> T getRequester() {
		return (T) myNetRequester;
	}
	
}

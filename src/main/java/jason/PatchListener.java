package jason;

import DalviTro.JASON.STLogger;

import jason.mod.TSListener;

public class PatchListener implements TSListener {

	/**
	 * Forwards an event captured by the transition system to the agent's logger.
	 * 
	 * @param ag: The agent triggering this event.
	 * @param ev: The name of the event being captured
	 * @param evMeta: Parameters of the event, if any.
	 * @param rc: The reasoning cycle
	 */
	@Override
	public void log(String ag, String ev, Object[] evMeta, int rc) {
		// Each meta value is passed on as its toString form.
		String[] evMetaStr = new String[evMeta.length];
		for(int i=0; i<evMetaStr.length; i++) evMetaStr[i] = evMeta[i].toString();
		// Creates the agent's logger with no architecture if none exists yet.
		STLogger.getInstance(ag, null).onExternallyCapturedEvent(ag, ev, evMetaStr, rc);
	}

	

}

/*
 * Extends the Jason agent architecture so that each agent's STLogger counts reasoning cycles and
 * logs intentions suspended by actions, along with a snapshot of the belief base. setTS must run
 * before any reasoning cycle starts, because it stores the transition system and fetches the
 * logger that the other methods use. getBBDump turns the belief base text into "value|source;"
 * pairs.
 */
package DalviTro.JASON;

import jason.architecture.AgArch;
import jason.asSemantics.CircumstanceListener;
import jason.asSemantics.Event;
import jason.asSemantics.Intention;
import jason.asSemantics.TransitionSystem;

//Overrides the Agent Architecture, used to capture Beliefs at any given reasoning cycle
public class STAgArch extends AgArch {

	private STLogger logger;
	private TransitionSystem ts_ag;

	
	@Override
	public void reasoningCycleStarting() {
		// Relies on setTS having already assigned the logger.
		logger.onReasoningCycleStarted();
	}
	
	public String getBBDump() {
		// Returns an empty dump until setTS has stored a transition system.
		if (ts_ag != null) return getBBDump(ts_ag);
		return "";
	}
	
	private String getBBDump(TransitionSystem ts) {
		if (ts != null) return parseBB(ts.getAg().getBB().toString());
		return "";
	}
	
	//Turns the belief base dump into "value|source;" entries
	private String parseBB(String bbDump) {
		StringBuilder sb = new StringBuilder();
		// Only the text after the first "default=" is parsed; without that marker the result is
		// empty.
		String[] dumpSplit = bbDump.split("default=");
		String defaultPart = dumpSplit.length>1 ? dumpSplit[1] :  "";
		defaultPart = defaultPart.replace(",,", ",");
		String[] entries = defaultPart.split(",");
		for(String entry : entries) {
			String refinedEntry = entry.replace("{", "").replace(",", "");
			// Entries without "/0=" are skipped, so they add nothing to the output.
			String[] entryParts = refinedEntry.split("/0=");
			if (entryParts.length>1) {
				String fullContent = entryParts[1];
				String[] firstSplit = fullContent.split("source");
				String beliefValue = firstSplit[0].replace("[", "");
				// The source is cut at its first ":" and its parentheses are stripped.
				String sourceValue = firstSplit[1].split(":")[0].replace("(", "").replace(")]", "");				
				sb.append(beliefValue + "|" + sourceValue + ";");		
			}
		}	
		return sb.toString();
	}
	
	@Override
	public void setTS(TransitionSystem ts) {
		ts_ag = ts;
		// The logger is shared per agent name, and the first architecture registered for that name
		// is the one kept.
		logger = STLogger.getInstance(ts.getUserAgArch().getAgName(), this);
		ts.getC().addEventListener(new CircumstanceListener() {
			@Override
			public void eventAdded(Event e) {
			}
			
			@Override
			public void intentionAdded(Intention i) {
			}
			
			@Override
			public void intentionDropped(Intention i) {
			}
			
			public void intentionSuspended(Intention i, String reason) {
				// The reason is matched case-insensitively, so "Action ..." counts too.
				if (reason.toLowerCase().trim().startsWith("action")) {
					String codeLine = "unknown";
					String codeFile = "unknown";
					// If the source lookup fails, file and line stay "unknown".
					try {
						codeLine = ts_ag.getC().getPendingActions().get(i.getId()).getActionTerm().getSrcInfo().getSrcLine()+"";
						codeFile = ts_ag.getC().getPendingActions().get(i.getId()).getActionTerm().getSrcInfo().getSrcFile();
					}catch(Exception e) {
						
					}
					// A reason such as "action move(1,2)" yields the identifier "move(1,2)".
					logger.onEvent("PENDING-ACTION", new String[] {reason.toLowerCase().replace("action", "").trim(), codeFile, codeLine}, getBBDump(ts));
				}
			}
			
			public void intentionResumed(Intention i) {
			}
		});

	}
	


}

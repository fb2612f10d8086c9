package DalviTro.JASON;

import http.WebLogger;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

//Holds all the methods for logging and creating log messages
public class STLogger {
	
	//Event types
		//Belief base cleared
		public static final String BELIEF_BASE_CLEARED = "CLEARED-BELIEFS";
		public static final String ADDED_BELIEF = "ADDED-BELIEF";
		public static final String REMOVED_BELIEF = "REMOVED_BELIEF";
		public static final String BELIEF_DUMP = "BELIEF_DUMP";
	
	/**
	 * Static and shared by every agent in the JVM; created on the first getInstance call.
	 */
	private static HashMap<String, STLogger> instances;
	private static HashMap<String, STAgArch> instanceArch;
	
	private final String agent;
	private int currentReasoningCycle=0;
	private int sequenceNumber = 0;
	
	private static String sessionID = null;
	
	//Get an instance of the logger, fetches the architecture + session details
	public static STLogger getInstance(String agent, STAgArch agArch) {
		if (instances== null) {
			instances = new HashMap<>();
			instanceArch = new HashMap<>();
			// Random UUID followed by the current millis, fixed once per JVM; getSessionID builds
			// the same form if it runs first.
			if(sessionID == null) sessionID = UUID.randomUUID().toString()+System.currentTimeMillis();
			System.out.println("Session ID: " + sessionID);
		}
		if (!instances.containsKey(agent)) {
			STLogger logger = new STLogger(agent);
			instances.put(agent, logger);
			// PatchListener passes a null architecture, so if its call comes first for an agent,
			// that agent's external events carry an empty belief dump.
			instanceArch.put(agent, agArch);
			logger.establishConnection();
		}
		return instances.get(agent);
	}
	
	//Session id
	public static String getSessionID() {
		if(sessionID == null) sessionID = UUID.randomUUID().toString()+System.currentTimeMillis();
		return sessionID;
	}
	
	//Nothing to set up; events are posted one by one
	private void establishConnection() {
	}

	private STLogger(String agent) {
		this.agent = agent;
	}
	
	public void onReasoningCycleStarted() {
		currentReasoningCycle++;
	}
	
	//Previous event and meta
	private String[] prevMeta = null;
	private String prevEvt = "";
	//When an event gets logged this function is called. Repeated PLAN_TRACE events with unchanged metadata are not sent to the server
	//Each event sends a BBDump followed by the event and its metadata
	public void onEvent(String event, String[] eventMeta, String bb) {
		// Incremented before the duplicate check, so dropped PLAN_TRACE events leave gaps in
		// sequence_number.
		sequenceNumber++;

		// Only repeated PLAN_TRACE is dropped; every other event updates prevEvt and prevMeta.
		if(isDuplicate(event, eventMeta) && event.equals("PLAN_TRACE")) return;
		prevEvt = event;
		prevMeta = eventMeta;
		
		try {
			// The dump and the event share one sequence number, dump first; if the dump throws,
			// the event is not sent either.
			logEvent(formatAsJSON(BELIEF_DUMP, new String[] {bb}, sequenceNumber));
			//Logs the event WITHOUT the bb dump
			logEvent(formatAsJSON(event, eventMeta, sequenceNumber));
			
		}catch(Exception e) {
		}
	}
	
	//The logger is also invoked for external events, i.e. events coming from an external java patch.
	public void onExternallyCapturedEvent(String ag, String event, String[] eventMetaObj, int rc) {
		//gets the architecture for this Agent.
		STAgArch arch = instanceArch.get(ag);
		// An agent without an architecture gets an empty belief dump.
		String bb = arch == null ? "" : arch.getBBDump();
		onEvent(event, eventMetaObj, bb);
		
	}
	
	//Check if two given events are duplicates
	private boolean isDuplicate(String newEvt, String[] newMeta) {
		if (prevEvt.equals(newEvt) && newMeta!=null && prevMeta!=null && newMeta.length==prevMeta.length) {
			for(int i=0; i<newMeta.length; i++) {
				if (!newMeta[i].equals(prevMeta[i])) return false;
			}
			return true;
		}
		return false;
	}
	
	
	private void logEvent(String eventLog) {
		//Only logs that carry contents are posted
		if(eventLog != null && eventLog.contains("contents")) {
			WebLogger.post(eventLog);
		}
	}
	
	//Formats a log as JSON: {"log": {"source", "time", "payload"}}
	private String formatAsJSON(String event, String[] meta, int sequenceNumber) {
		JSONObject container = new JSONObject();
		{
			JSONObject source = new JSONObject();
			source.put("agent", agent);
			source.put("mas", "-");
			
			JSONObject timeObject = new JSONObject();
			timeObject.put("time_in_ms", System.currentTimeMillis());
			timeObject.put("reasoning_cycle", currentReasoningCycle);
			timeObject.put("sequence_number", sequenceNumber);
			
			container.put("source", source);
			container.put("time", timeObject);
			
			
			JSONObject jsonObject = new JSONObject();
			container.put("payload", jsonObject);
			
		
			switch(event) {
				
				case BELIEF_DUMP:
					jsonObject.put("category", "SENSE");
					JSONObject dumpContext = new JSONObject();
					dumpContext.put("ACTION", "DUMP");
					// Expects parseBB's "value|source;" entries; a non-blank entry without "|"
					// throws at index 1.
					String[] beliefs = meta[0].split(";");
					JSONArray beliefArray = new JSONArray();
					for(String b : beliefs) {
						if (b.trim().length()>0) {
							String[] beliefParts = b.split("\\|");
							JSONObject beliefObj = new JSONObject();
							beliefObj.put("source", beliefParts[1]);
							beliefObj.put("value", beliefParts[0]);
							beliefObj.put("type", "belief");
							beliefArray.put(beliefObj);
						}
					}
					dumpContext.put("VALUES", beliefArray);	
					jsonObject.put("contents", dumpContext);
					break;
				
				case ADDED_BELIEF:
					//Belief is given as value[source(...)]
					String[] beliefParts = meta[0].split("\\[");
					jsonObject.put("category", "SENSE");
					JSONObject contextObject = new JSONObject();
					contextObject.put("ACTION", "INCLUDE");
					contextObject.put("VALUE", beliefParts[0]);
					contextObject.put("SOURCE", beliefParts[1].replace("source(", "").replace(")]", ""));
					jsonObject.put("contents", contextObject);
					break;
					
					
				case REMOVED_BELIEF:
					//Belief is given as value[source(...)]
					String[] removedBeliefParts = meta[0].split("\\[");
					jsonObject.put("category", "SENSE");
					JSONObject excludeContext = new JSONObject();
					excludeContext.put("ACTION", "EXCLUDE");
					excludeContext.put("VALUE", removedBeliefParts[0]);
					excludeContext.put("SOURCE", removedBeliefParts[1].replace("source(", "").replace(")]", ""));
					jsonObject.put("contents", excludeContext);
					break;
				
				case BELIEF_BASE_CLEARED:
					jsonObject.put("category", "SENSE");
					JSONObject wipeContext = new JSONObject();
					wipeContext.put("ACTION", "WIPE");
					jsonObject.put("contents", wipeContext);
					break;

				//Keeps only the first line of the event, without annotations
				case "EVENT":
					// For "+!go[source(self)]" followed by more lines, the trace is "+!go".
					String event_trace = meta[0].split("\n")[0].split("\\[")[0];
					jsonObject.put("category", "EVENT");
					JSONObject traceContext = new JSONObject();
					traceContext.put("TRACE", event_trace);
					jsonObject.put("contents", traceContext);
					break;
					
				case "RUNNING-INTENTION":
					break;	
					
				case "DROPPED-INTENTION":
					break;
					
				//Pending action with its parameters and, if known, its source file and line
				case "PENDING-ACTION":
					// "move(1,2)" gives PARAMETERS "1,2"; an action without "(" has none.
					String[] actionDetails = meta[0].split("\\(");
					jsonObject.put("category", "ACTION");
					JSONObject actionContext = new JSONObject();
					actionContext.put("IDENTIFIER", meta[0]);
					actionContext.put("PARAMETERS", actionDetails.length>1 ? actionDetails[1].replace(")", "") : "");
					if(meta.length>=3) {
						actionContext.put("CODE_FILE", meta[1]);
						actionContext.put("CODE_LINE", meta[2]);
					}
					jsonObject.put("contents", actionContext);
					break;
					
				case "SUSPENDED-INTENTION":
					break;	
					
				case "RESUMING-INTENTION":
					break;
					
				case "PLAN_TRACE":
					jsonObject.put("category", "PLAN_TRACE");
					
					JSONArray traces = new JSONArray();
					
					if(meta.length>0) {
						
						for (String info : meta) {
							// Each entry is "id|context|x|file|line"; the third field is not used.
							String[] infoParts = info.split("\\|");
							JSONObject traceEntry = new JSONObject();
							traceEntry.put("IDENTIFIER", infoParts[0]);
							
							JSONArray contextArray = new JSONArray();
							contextArray.put(infoParts[1]);
							traceEntry.put("CONTEXT", contextArray);
							
							traceEntry.put("CODE_FILE", infoParts[3]);
							traceEntry.put("CODE_LINE", infoParts[4]);
							traces.put(traceEntry);
						}
						jsonObject.put("contents", traces);
					}else {
						jsonObject.put("contents", new JSONObject());
					}

					break;
					
				case "PLAN_NOT_FOUND":
					jsonObject.put("category", event);
					JSONObject planContext = new JSONObject();
					String[] meta0Parts = meta[0].split("\\|");
					//A longer, pipe-separated format
					if(meta0Parts.length>=5) {
						planContext.put("IDENTIFIER", meta0Parts[0]);
						
						JSONArray planContextArray = new JSONArray();
						planContextArray.put(meta0Parts[1]);
						planContext.put("CONTEXT", planContextArray);
						
						planContext.put("CODE_FILE", meta0Parts[3]);
						planContext.put("CODE_LINE", meta0Parts[4]);
					}
					//Reason, file, line and identifier given as separate entries
					else if(meta.length>=4) {
						planContext.put("REASON", meta[0]);
						planContext.put("CODE_FILE", meta[1]);
						planContext.put("CODE_LINE", meta[2]);
						planContext.put("IDENTIFIER", meta[3].trim());					
					} else {
						//A condensed format...
						planContext.put("PLAN", meta[0]);
					}
					jsonObject.put("contents", planContext);
					break;
					

				case "PLAN_SELECTION":
					jsonObject.put("category", event);
					JSONObject planSelectionContext = new JSONObject();
					String[] planSelection = meta[0].split("\\|");
					//A longer, pipe-separated format
					if(planSelection.length>=5) {
						planSelectionContext.put("IDENTIFIER", planSelection[0]);
						
						JSONArray planContextArray = new JSONArray();
						planContextArray.put(planSelection[1]);
						planSelectionContext.put("CONTEXT", planContextArray);
						
						planSelectionContext.put("CODE_FILE", planSelection[3]);
						planSelectionContext.put("CODE_LINE", planSelection[4]);
					}
					//Reason, file, line and identifier given as separate entries
					else if(meta.length>=4) {
						planSelectionContext.put("REASON", meta[0]);
						planSelectionContext.put("CODE_FILE", meta[1]);
						planSelectionContext.put("CODE_LINE", meta[2]);
						planSelectionContext.put("IDENTIFIER", meta[3].trim());
					} else {
						//A condensed format...
						planSelectionContext.put("PLAN", meta[0]);
					}
					jsonObject.put("contents", planSelectionContext);
					break;
					
				default:
					break;
				
			}	
		}
		
		
		// Every log is wrapped under a single "log" key.
		JSONObject oContainer = new JSONObject();
		oContainer.put("log", container);
		return oContainer.toString();
	}

}

// Stand-in for the patched Jason that reports transition-system events (served nowhere).
package jason.mod;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//One shared logger that hands each reported event to every registered listener
public class TSLogger {

	private static final TSLogger instance = new TSLogger();
	private final List<TSListener> listeners = new CopyOnWriteArrayList<>();

	public static TSLogger getInstance() {
		return instance;
	}

	public void register(TSListener listener) {
		listeners.add(listener);
	}

	//Called by the transition system for each event
	public void log(String ag, String ev, Object[] meta, int rc) {
		for (TSListener listener : listeners) listener.log(ag, ev, meta, rc);
	}

}

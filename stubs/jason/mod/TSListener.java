// Stand-in for the patched Jason that reports transition-system events (served nowhere).
package jason.mod;

//Receives each event that the transition system reports
public interface TSListener {

	void log(String ag, String ev, Object[] evMeta, int rc);

}

package jason;

import jason.asSemantics.DefaultInternalAction;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.Term;
import jason.mod.TSLogger;

public class init_stag_logger extends DefaultInternalAction {

	/**
	 * Static, so the listener is registered once per JVM no matter how many agents call this.
	 */
	private static boolean initiated = false;
	
	@Override
	public Object execute(TransitionSystem ts, jason.asSemantics.Unifier un, Term[] args) {
		if (!initiated) {
			TSLogger.getInstance().register(new PatchListener());
			System.out.println("Logger Initialised....");
			initiated = true;
		}
		// Always true once this has run.
		return initiated;
	}

}

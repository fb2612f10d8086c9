/*
 * Registers a single PatchListener with the transition-system logger the first time any agent runs
 * this internal action; later calls register nothing, and every call returns true.
 */
package jason;

import java.util.concurrent.atomic.AtomicBoolean;

import jason.asSemantics.DefaultInternalAction;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.Term;
import jason.mod.TSLogger;

public class init_stag_logger extends DefaultInternalAction {

	private static final AtomicBoolean initiated = new AtomicBoolean(false);
	
	@Override
	public Object execute(TransitionSystem ts, Unifier un, Term[] args) {
		// compareAndSet lets only one caller across threads register, so events are not forwarded
		// twice.
		if (initiated.compareAndSet(false, true)) {
			TSLogger.getInstance().register(new PatchListener());
			System.out.println("Logger Initialised....");
		}
		return initiated.get();
	}

}

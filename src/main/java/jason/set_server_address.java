package jason;

import http.WebLogger;

import jason.asSemantics.DefaultInternalAction;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.Term;

public class set_server_address extends DefaultInternalAction {

	@Override
	public Object execute(TransitionSystem ts, jason.asSemantics.Unifier un, Term[] args) {
		
		// Uses the first argument's text form; this always succeeds.
		WebLogger.setServerAddress(args[0].toString());
		return true;
	}

}

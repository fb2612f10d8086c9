package jason;

import http.WebLogger;

import jason.asSemantics.DefaultInternalAction;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.StringTerm;
import jason.asSyntax.Term;

public class set_server_address extends DefaultInternalAction {

	@Override
	public Object execute(TransitionSystem ts, Unifier un, Term[] args) {
		
		// Uses the first argument's text, without quotes for a string term; this always succeeds.
		WebLogger.setServerAddress(args[0].isString() ? ((StringTerm) args[0]).getString() : args[0].toString());
		return true;
	}

}

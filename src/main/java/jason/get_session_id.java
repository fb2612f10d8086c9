/*
 * Unifies the first argument with the logger's session ID as a string term, creating the ID on
 * first use; succeeds only when unification does.
 */
package jason;

import DalviTro.JASON.STLogger;

import jason.asSemantics.DefaultInternalAction;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.StringTermImpl;
import jason.asSyntax.Term;

public class get_session_id extends DefaultInternalAction {

	@Override
	public Object execute(TransitionSystem ts, Unifier un, Term[] args) {
		return un.unifies(new StringTermImpl(STLogger.getSessionID()), args[0]);
	}

}

// Stand-in for the patched transition system (served nowhere): reports each event to TSLogger from
// stock Jason's agent hooks. Name it as the agentClass in the .mas2j file.
package jason.mod;

import jason.JasonException;
import jason.RevisionFailedException;
import jason.asSemantics.Agent;
import jason.asSemantics.Event;
import jason.asSemantics.Intention;
import jason.asSemantics.Option;
import jason.asSemantics.Unifier;
import jason.asSyntax.Literal;
import jason.asSyntax.SourceInfo;
import jason.asSyntax.Trigger;

import java.util.List;
import java.util.Queue;

public class TSAgent extends Agent {

	private void report(String ev, Object... meta) {
		TSLogger.getInstance().log(getTS().getUserAgArch().getAgName(), ev, meta, getTS().getUserAgArch().getCycleNumber());
	}

	@Override
	public Event selectEvent(Queue<Event> events) {
		Event e = super.selectEvent(events);
		if (e == null) return null;
		report("EVENT", e);
		Trigger te = e.getTrigger();
		if (te.isGoal()) {
			try {
				List<Option> relevant = getTS().relevantPlans(te);
				String reason = relevant == null ? "no relevant plan" : getTS().applicablePlans(relevant) == null ? "no applicable plan" : null;
				if (reason != null) {
					String[] at = where(te.getLiteral().getSrcInfo());
					report("PLAN_NOT_FOUND", reason, at[0], at[1], te);
				}
			} catch (JasonException ex) {
			}
		}
		return e;
	}

	//Source file and line, "unknown" where the source isn't known
	private static String[] where(SourceInfo src) {
		return src == null ? new String[] { "unknown", "unknown" } : new String[] { src.getSrcFile(), "" + src.getSrcLine() };
	}

	//One "label|context|body|file|line" entry per option
	private static String entry(Option o) {
		String[] at = where(o.getPlan().getSrcInfo());
		return o.getPlan().getLabel() + "|" + (o.getPlan().getContext() == null ? "true" : o.getPlan().getContext()) + "|" + o.getPlan().getBody()
				+ "|" + at[0] + "|" + at[1];
	}

	@Override
	public Option selectOption(List<Option> options) {
		report("PLAN_TRACE", options.stream().map(TSAgent::entry).toArray());
		Option o = super.selectOption(options);
		if (o != null) report("PLAN_SELECTION", entry(o));
		return o;
	}

	@Override
	public List<Literal>[] brf(Literal beliefToAdd, Literal beliefToDel, Intention i, boolean addEnd) throws RevisionFailedException {
		// Removing a belief strips the annotations of the literal kept in the belief base, which .abolish hands in
		Literal deleted = beliefToDel == null ? null : beliefToDel.copy();
		List<Literal>[] result = super.brf(beliefToAdd, beliefToDel, i, addEnd);
		if (result != null) {
			for (Literal l : result[0]) report("ADDED-BELIEF", l);
			for (Literal l : result[1]) report("REMOVED_BELIEF", l == beliefToDel ? deleted : l);
		}
		return result;
	}

	//An unbound variable removes every belief
	@Override
	public void abolish(Literal bel, Unifier un) throws RevisionFailedException {
		super.abolish(bel, un);
		if (bel.isVar()) report("CLEARED-BELIEFS");
	}

}

/*
 * Lets the example agents act without effect: executeAction ignores agent and action and reports
 * success.
 */
import jason.asSyntax.Structure;
import jason.environment.Environment;

//The example's environment: every action succeeds
public class ExampleEnv extends Environment {

	@Override
	public boolean executeAction(String agName, Structure action) {
		return true;
	}

}

/*
 * Checks the logging path end to end against an in-process HTTP server on a free loopback port,
 * which queues every JSON body it accepts. Before each test the WebLogger address is pointed at
 * that server and the queue is cleared. Each test then drives agents, internal actions or STLogger
 * directly and pops the posted logs in order with next(). Most events are expected to post two
 * logs: first a belief-base dump, then the event's own log, which is why logged() reads them in
 * that order. The queue and the WebLogger address are static, so tests only stay independent
 * through that reset.
 */
package DalviTro.JASON;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import http.WebLogger;
import jason.get_session_id;
import jason.init_stag_logger;
import jason.set_server_address;
import jason.asSemantics.ActionExec;
import jason.asSemantics.Agent;
import jason.asSemantics.Intention;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.ASSyntax;
import jason.asSyntax.Literal;
import jason.asSyntax.StringTerm;
import jason.asSyntax.Term;
import jason.asSyntax.VarTerm;
import jason.asSyntax.SourceInfo;
import jason.infra.centralised.CentralisedAgArch;
import jason.mod.TSLogger;
import jason.runtime.Settings;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

//Each job through the plug-in's own classes, with a log server on loopback that keeps what it receives
public class LoggingTest {

	static HttpServer server;
	static String address;
	/**
	 * The handler adds a body before it answers, and WebLogger.post waits for that answer. A log
	 * is therefore already queued when post returns, which lets next() poll without waiting.
	 */
	static final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the real one is read back into address once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only a JSON POST is kept; anything else is refused, which makes the post throw
		server.createContext("/", exchange -> {
			// The header must equal "application/json" exactly, which is what WebLogger sends.
			boolean json = exchange.getRequestMethod().equals("POST")
					&& "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (json) received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(json ? 200 : 400, -1);
			exchange.close();
		});
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void pointAtServer() {
		// Some tests redirect WebLogger to a closed port, and the address is static, so it is
		// restored here before every test.
		WebLogger.setServerAddress(address);
		received.clear();
	}

	//The next log the server received
	static JSONObject next() {
		// poll returns null at once instead of blocking, so a log that was never posted fails the
		// assert below rather than hanging the test.
		String body = received.poll();
		assertNotNull("no log was posted", body);
		// Every posted body is expected to wrap its log under a top-level "log" key.
		return new JSONObject(body).getJSONObject("log");
	}

	static JSONObject contents(JSONObject log) {
		return log.getJSONObject("payload").getJSONObject("contents");
	}

	//An agent as the centralised infrastructure builds it, with STAgArch as its architecture
	static Agent agent(String name, String... beliefs) throws Exception {
		CentralisedAgArch arch = new CentralisedAgArch();
		arch.setAgName(name);
		// The agent is created first, and the custom architecture is added on top afterwards;
		// later tests cast getUserAgArch() to STAgArch, so it is expected to be the user-facing
		// one.
		Agent ag = Agent.create(arch, Agent.class.getName(), null, null, new Settings());
		arch.createCustomArchs(List.of(STAgArch.class.getName()));
		// Strings are parsed as literals, so annotations such as [source(percept)] come through as
		// written.
		for (String b : beliefs) ag.addBel(Literal.parseLiteral(b));
		return ag;
	}

	@Test
	public void actionIsLoggedWithBeliefDump() throws Exception {
		TransitionSystem ts = agent("actor", "happy", "pos(1,2)").getTS();
		// One cycle is started before the action, which the test expects to see as reasoning_cycle
		// 1.
		ts.getUserAgArch().reasoningCycleStarting();
		Literal move = Literal.parseLiteral("move(1,2)");
		// The source info is what should come back as CODE_FILE "bob.asl" and CODE_LINE "15".
		move.setSrcInfo(new SourceInfo("bob.asl", 15));
		// Only queueing the pending action is needed to post two logs, the dump and then the
		// action.
		ts.getC().addPendingAction(new ActionExec(move, new Intention()));

		JSONObject dump = next();
		// The dump is posted under the SENSE category, with DUMP as its ACTION.
		assertEquals("SENSE", dump.getJSONObject("payload").getString("category"));
		assertEquals("DUMP", contents(dump).getString("ACTION"));
		// Beliefs with arguments are left out of the dump
		assertTrue(new JSONArray("[{source:self,type:belief,value:happy}]").similar(contents(dump).getJSONArray("VALUES")));
		JSONObject action = next();
		assertEquals(1, action.getJSONObject("time").getInt("reasoning_cycle"));
		assertEquals("actor", action.getJSONObject("source").getString("agent"));
		JSONObject c = contents(action);
		assertEquals("ACTION", action.getJSONObject("payload").getString("category"));
		assertEquals("move(1,2)", c.getString("IDENTIFIER"));
		// PARAMETERS holds the arguments joined by commas: move(1,2) gives "1,2".
		assertEquals("1,2", c.getString("PARAMETERS"));
		assertEquals("bob.asl", c.getString("CODE_FILE"));
		assertEquals("15", c.getString("CODE_LINE"));
		// An action without arguments has empty parameters
		ts.getC().addPendingAction(new ActionExec(Literal.parseLiteral("rest"), new Intention()));
		assertEquals("DUMP", contents(next()).getString("ACTION"));
		JSONObject rest = contents(next());
		// IDENTIFIER "rest" plus a space plus an empty PARAMETERS gives "rest ".
		assertEquals("rest ", rest.getString("IDENTIFIER") + " " + rest.getString("PARAMETERS"));
		// Exactly two logs per action: nothing else may be left in the queue.
		assertTrue(received.isEmpty());
	}

	@Test
	public void beliefDumpKeepsValueAndSource() throws Exception {
		STAgArch arch = (STAgArch) agent("sensor", "hot[source(percept)]", "cold", "at(home)").getTS().getUserAgArch();
		String dump = arch.getBBDump();
		// Each belief is dumped as value|source followed by a semicolon, so hot[source(percept)]
		// becomes "hot|percept;" and a belief without a source becomes "cold|self;".
		assertTrue(dump, dump.contains("hot|percept;"));
		assertTrue(dump, dump.contains("cold|self;"));
		assertFalse(dump, dump.contains("at"));
		// An architecture attached to no agent gives an empty dump rather than failing.
		assertEquals("", new STAgArch().getBBDump());
	}

	@Test
	public void reportedEventIsLoggedOnce() throws Exception {
		// The internal action is run twice with no transition system. The single pair of logs
		// checked below shows that a second initialisation must not double the reporting.
		new init_stag_logger().execute(null, new Unifier(), new Term[0]);
		new init_stag_logger().execute(null, new Unifier(), new Term[0]);
		// The annotations in the event text are expected to be dropped, leaving TRACE "+!go".
		TSLogger.getInstance().log("reported", "EVENT", new Object[] { "+!go[source(self)]" }, 3);
		assertEquals("DUMP", contents(next()).getString("ACTION"));
		assertEquals("+!go", contents(next()).getString("TRACE"));
		assertTrue(received.isEmpty());
	}

	@Test
	public void serverAddressComesFromStringTerm() throws Exception {
		// Port 1 has nothing listening, so the post below reaches the test server only if
		// set_server_address took the string term's value.
		WebLogger.setServerAddress("http://127.0.0.1:1");
		// execute returns an Object, so it is compared with the boxed true.
		assertEquals(true, new set_server_address().execute(null, new Unifier(), new Term[] { ASSyntax.createString(address) }));
		WebLogger.post("{\"log\":{}}");
		// The posted log object was empty, and it arrives unchanged.
		assertEquals("{}", next().toString());
	}

	@Test
	public void sessionIdIsSharedByAllAgents() throws Exception {
		Unifier un = new Unifier();
		VarTerm s = new VarTerm("S");
		assertEquals(true, new get_session_id().execute(null, un, new Term[] { s }));
		// The session id is bound to S as a string term.
		String id = ((StringTerm) un.get(s)).getString();
		assertEquals(STLogger.getSessionID(), id);
		// Creating another agent must not replace the session id.
		agent("second");
		assertEquals(id, STLogger.getSessionID());
	}

	@Test
	public void logIsPostedAsJson() {
		WebLogger.post("{\"log\":{\"time\":1}}");
		assertEquals(1, next().getInt("time"));
	}

	@Test
	public void failedPostThrowsAndOnEventCarriesOn() {
		WebLogger.setServerAddress("http://127.0.0.1:1");
		// Nothing listens on port 1, so the connection is refused and the IOException comes out as
		// UncheckedIOException, a RuntimeException.
		assertThrows(RuntimeException.class, () -> WebLogger.post("{}"));
		// The address still points at port 1, so both the dump and the event post fail. The test
		// passes only if onEvent keeps going without throwing.
		STLogger.getInstance("offline", null).onEvent(STLogger.BELIEF_BASE_CLEARED, new String[0], "");
	}

	//The event's own log, after the belief dump that goes first
	static JSONObject logged(STLogger logger, String event, String... meta) {
		logger.onEvent(event, meta, "");
		assertEquals("DUMP", contents(next()).getString("ACTION"));
		return next();
	}

	@Test
	public void eachCategoryHasItsContents() {
		STLogger logger = STLogger.getInstance("categories", null);
		JSONObject added = contents(logged(logger, STLogger.ADDED_BELIEF, "likes(tea)[source(self)]"));
		assertEquals("INCLUDE likes(tea) self", added.getString("ACTION") + " " + added.getString("VALUE") + " " + added.getString("SOURCE"));
		JSONObject removed = contents(logged(logger, STLogger.REMOVED_BELIEF, "hot[source(percept)]"));
		assertEquals("EXCLUDE hot percept", removed.getString("ACTION") + " " + removed.getString("VALUE") + " " + removed.getString("SOURCE"));
		assertEquals("WIPE", contents(logged(logger, STLogger.BELIEF_BASE_CLEARED)).getString("ACTION"));
		// The text after the newline is the plan and, like the annotations, is dropped, so TRACE
		// is just "+!go".
		assertEquals("+!go", contents(logged(logger, "EVENT", "+!go[source(self)]\n<- act.")).getString("TRACE"));
		// Each meta string has the form label|context|body|file|line. PLAN_TRACE gets an array of
		// contents with one entry per string, and the body ("act") appears nowhere.
		JSONObject trace = logged(logger, "PLAN_TRACE", "p1|ok|act|a.asl|3", "p2|true|act|a.asl|5").getJSONObject("payload");
		assertEquals("PLAN_TRACE", trace.getString("category"));
		// similar ignores key order. 'true' is quoted so that it is compared as a string, and
		// CODE_LINE is a string too.
		assertTrue(new JSONArray("[{IDENTIFIER:p1,CONTEXT:[ok],CODE_FILE:a.asl,CODE_LINE:'3'},"
				+ "{IDENTIFIER:p2,CONTEXT:['true'],CODE_FILE:a.asl,CODE_LINE:'5'}]").similar(trace.getJSONArray("contents")));
		JSONObject selected = contents(logged(logger, "PLAN_SELECTION", "p1|ok|act|a.asl|3"));
		// The CONTEXT array prints as ["ok"] in the concatenation.
		assertEquals("p1 [\"ok\"] a.asl 3", selected.getString("IDENTIFIER") + " " + selected.getJSONArray("CONTEXT") + " " + selected.getString("CODE_FILE") + " " + selected.getString("CODE_LINE"));
		// Four meta values map to REASON, CODE_FILE, CODE_LINE and IDENTIFIER, with the identifier
		// trimmed from " +!nowhere " to "+!nowhere".
		JSONObject notFound = contents(logged(logger, "PLAN_NOT_FOUND", "no relevant plan", "a.asl", "9", " +!nowhere "));
		assertEquals("no relevant plan a.asl 9 +!nowhere", notFound.getString("REASON") + " " + notFound.getString("CODE_FILE") + " " + notFound.getString("CODE_LINE") + " " + notFound.getString("IDENTIFIER"));
		// With only one meta value, the log is expected to carry it under PLAN instead.
		assertEquals("short", contents(logged(logger, "PLAN_NOT_FOUND", "short")).getString("PLAN"));
		assertTrue(received.isEmpty());
	}

	@Test
	public void repeatedPlanTraceIsDropped() {
		STLogger logger = STLogger.getInstance("repeats", null);
		logged(logger, "PLAN_TRACE", "p1|ok|act|a.asl|3");
		// The same trace again posts nothing at all, not even the dump.
		logger.onEvent("PLAN_TRACE", new String[] { "p1|ok|act|a.asl|3" }, "");
		assertTrue(received.isEmpty());
		// A different trace is logged again.
		logged(logger, "PLAN_TRACE", "p2|ok|act|a.asl|5");
		// Repeating the same EVENT is not dropped: both calls must post their pair of logs.
		logged(logger, "EVENT", "+!go");
		logged(logger, "EVENT", "+!go");
	}

	@Test
	public void logsWithoutContentsAreNotPosted() {
		STLogger logger = STLogger.getInstance("empty", null);
		// This event yields no contents, so only the dump reaches the server.
		logger.onEvent("SUSPENDED-INTENTION", new String[] { "i1" }, "");
		assertEquals("DUMP", contents(next()).getString("ACTION"));
		assertTrue(received.isEmpty());
	}
}

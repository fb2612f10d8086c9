// Logs its actions, events and belief changes to the log server on port 8080
happy.
ready.
pos(1,2).

!start.

+!start
	<- jason.set_server_address("http://localhost:8080");
	   jason.init_stag_logger;
	   jason.get_session_id(S);
	   .print("Session ID: ", S);
	   !!nowhere;
	   -ready;
	   +moved;
	   !walk;
	   -+pos(3,4);
	   jump(3);
	   .abolish(_);
	   .stopMAS.

+!walk : happy <- move(1,2).
+!walk <- move(0,0).

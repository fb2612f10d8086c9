// Logs its actions and belief changes to the log server on port 8080
happy.
ready.
pos(1,2).

!start.

+!start
	<- jason.set_server_address("http://localhost:8080");
	   jason.init_stag_logger;
	   jason.get_session_id(S);
	   .print("Session ID: ", S);
	   -ready;
	   +moved;
	   move(1,2);
	   -+pos(3,4);
	   jump(3);
	   .stopMAS.

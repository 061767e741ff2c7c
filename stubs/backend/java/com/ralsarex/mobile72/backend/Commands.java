// Stand-in for the app's backend: the commandtypes it answers. Each feature area registers its own
// (AccountCommands, AppCommands, FriendCommands, ...), marking those that need a signed-in token.
package com.ralsarex.mobile72.backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Commands {
	public interface Command {
		JSONObject run(Call call) throws Exception;
	}

	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Set<String> withToken = new HashSet<String>();

	public void add(String commandtype, boolean needsToken, Command command) {
		commands.put(commandtype, command);
		if (needsToken) {
			withToken.add(commandtype);
		}
	}

	Command get(String commandtype) {
		return commands.get(commandtype);
	}

	boolean needsToken(String commandtype) {
		return withToken.contains(commandtype);
	}
}

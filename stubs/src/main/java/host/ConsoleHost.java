// Stand-in for a Bukkit server's console (not a server): loads the plug-in jar given as the first
// argument into a server whose folder is the working folder ("online" as the second argument sets
// online mode) and reads lines: join <name> [op], quit <name>, as <name> <command line>,
// tab [as <name>] <command line>, list, stop; any other line is a console command.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;

public class ConsoleHost {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Server server = new Server(new File("."), args.length > 1 && args[1].equals("online"));
		server.loadPlugin(new File(args[0]));
		// A second of ticks passes before anyone can join, as while a server starts
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			server.getScheduler().tick(1);
		}
		System.out.println("Done. Type join <name> [op], quit <name>, as <name> <command>, tab [as <name>] <command>, list or stop.");

		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		// A tick passes each 50 ms without input
		for (String line; !"stop".equals(line = lines.poll(50, TimeUnit.MILLISECONDS));) {
			if (line == null) server.getScheduler().tick(1);
			else {
				try {
					run(server, line);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		server.getScheduler().runAll();
	}

	private static void run(Server server, String line) {
		String[] words = line.split(" ", 2);
		switch (words[0]) {
			case "join" -> server.join(words[1].split(" ")[0], words[1].endsWith(" op"));
			case "quit" -> server.quit(words[1]);
			case "as" -> {
				String[] asWords = words[1].split(" ", 2);
				server.dispatchCommand(player(server, asWords[0]), asWords[1]);
			}
			case "tab" -> {
				CommandSender sender = server.getConsoleSender();
				String command = words[1];
				if (command.startsWith("as ")) {
					String[] asWords = command.split(" ", 3);
					sender = player(server, asWords[1]);
					command = asWords[2];
				}
				System.out.println(server.tabComplete(sender, command));
			}
			case "list" -> {
				for (Player player : server.getOnlinePlayers()) {
					Team team = player.getScoreboard().getPlayerTeam(player);
					System.out.println(player.getName() + ": display " + player.getDisplayName() + ", list " + player.getPlayerListName()
							+ (team == null ? "" : ", team prefix " + team.getPrefix() + " suffix " + team.getSuffix()));
				}
			}
			default -> server.dispatchCommand(server.getConsoleSender(), line);
		}
	}

	private static Player player(Server server, String name) {
		Player player = server.getOfflinePlayer(name).getPlayer();
		if (player == null) throw new IllegalArgumentException(name + " is not online");
		return player;
	}
}

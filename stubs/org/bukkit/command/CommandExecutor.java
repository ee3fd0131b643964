// Stand-in for the Paper 1.20 API, for the stand-in server in stubs/; not packed into the plugin's jar.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

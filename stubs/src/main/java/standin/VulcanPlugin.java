// Stand-in for the Vulcan anti-cheat plugin: no checks, only /vulcanflag, which fires a flag event.
// Not Vulcan's code.
package standin;

import me.frep.vulcan.api.check.Check;
import me.frep.vulcan.api.event.VulcanFlagEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class VulcanPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        // /vulcanflag <player> <check> <type> <vl>
        getCommand("vulcanflag").setExecutor((sender, command, label, args) -> {
            Player player = args.length == 4 ? getServer().getPlayerExact(args[0]) : null;
            if (player == null) {
                sender.sendMessage("Usage: /vulcanflag <online player> <check> <type> <vl>");
                return true;
            }
            Check check = new Check(args[1], args[2].charAt(0), Integer.parseInt(args[3]));
            getServer().getPluginManager().callEvent(new VulcanFlagEvent(player, check));
            return true;
        });
    }
}

// Stand-in for Paper's org.bukkit.event.Listener. Not Paper's code.
package org.bukkit.event;

public interface Listener {
}

// Stand-in for Paper's org.bukkit.event.EventPriority: handlers run in this order. Not Paper's code.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, MONITOR
}

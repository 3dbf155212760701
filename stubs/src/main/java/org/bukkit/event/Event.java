// Stand-in for Paper's org.bukkit.event.Event. Not Paper's code.
package org.bukkit.event;

public abstract class Event {
}

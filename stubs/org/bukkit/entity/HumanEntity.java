// Stand-in for the Paper 1.20 API, for the stand-in server in stubs/; not packed into the plugin's jar.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}

// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit;

import java.util.UUID;

public interface World {
    UUID getUID();
}

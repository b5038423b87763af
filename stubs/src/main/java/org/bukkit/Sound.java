// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit;

public enum Sound {
    BLOCK_AMETHYST_BLOCK_CHIME,
    UI_TOAST_CHALLENGE_COMPLETE
}

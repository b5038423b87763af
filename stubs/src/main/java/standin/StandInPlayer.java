// Stand-in for a player's Minecraft client, in stubs/: it prints what the player is shown, one
// line each starting with the player's name, with colour codes left out.
package standin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer implements Player {
    private final String name;
    private final UUID uuid;
    private final PrintStream out;
    private String actionBar = "";
    private String shownBossBar;
    StandInBossBar bossBar;
    ItemStack mainHand = new ItemStack(Material.DIAMOND_PICKAXE, 1);

    StandInPlayer(String name, PrintStream out) {
        this.name = name;
        // The same name gets the same UUID after a restart, as for an offline-mode server.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    void show(String line) {
        out.println(name + " " + line.replaceAll("§.", ""));
    }

    /** Prints the boss bar when it was shown, changed or removed since the last call. */
    void render() {
        String now = bossBar == null ? null : bossBar.describe();
        if (Objects.equals(now, shownBossBar)) return;
        show(now == null ? "boss bar removed" : "boss bar: " + now);
        shownBossBar = now;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        show("chat: " + message);
    }

    @Override
    public void sendActionBar(String message) {
        if (message.equals(actionBar)) return;
        actionBar = message;
        show("action bar: " + message);
    }

    @Override
    public void setResourcePack(String url, byte[] hash, String prompt, boolean force) {
        if (hash.length != 20) throw new IllegalArgumentException("Resource pack hash should be 20 bytes long");
        show("pack offer: " + url + " sha1=" + HexFormat.of().formatHex(hash) + " prompt=\"" + prompt + "\" forced=" + force);
    }

    @Override
    public PlayerInventory getInventory() {
        return () -> mainHand;
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound: " + sound);
    }
}

/*
 * Keeps the goal service in step with player sessions and keeps the HUD current. On join, the
 * service is told first and the HUD is then refreshed. On quit, the service is told and the
 * player's boss bar is hidden.
 */
package com.telneno.liveorecounter.listener;

import com.telneno.liveorecounter.service.GoalService;
import com.telneno.liveorecounter.service.HudService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class SessionListener implements Listener {
    private final GoalService goals;
    private final HudService hud;

    public SessionListener(GoalService goals, HudService hud) {
        this.goals = goals;
        this.hud = hud;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        goals.onJoin(event.getPlayer().getUniqueId());
        hud.refresh(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        goals.onQuit(event.getPlayer().getUniqueId());
        hud.hideBossBar(event.getPlayer());
    }
}

// Stand-in for Forge 47 (not the real thing): a server player no one plays: never hurt, never ticked, shown nothing.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_7654_(), level, profile);
    }

    @Override public void m_5661_(Component message, boolean overlay) {}
    @Override public void m_36246_(Stat<?> stat) {}
    @Override public boolean m_6673_(DamageSource source) { return true; }
    @Override public boolean m_7099_(Player other) { return true; }
    @Override public void m_6667_(DamageSource source) {}
    @Override public void m_8119_() {}
}

// Stand-in for Minecraft 1.20.1 (not the real game): the client's link to the in-process server: commands run there, and each tick the client level and player are synced with it.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.phys.Vec3;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final GameProfile profile;
    /** A server copy further than this (squared) from where the client last put it was moved by the server (teleport). */
    private static final double TELEPORT_DISTANCE_SQR = 0.25;
    /** Where the client last put the server copy of the player. */
    @Nullable private Vec3 lastSent;

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server, GameProfile profile) {
        this.minecraft = minecraft;
        this.server = server;
        this.profile = profile;
    }

    public GameProfile getLocalGameProfile() { return profile; }
    public MinecraftServer server() { return server; }
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    @Nullable public ServerPlayer serverPlayer() { return server.m_6846_().m_11259_(profile.getId()); }

    /** sendCommand: runs the line (no leading slash) on the server as the player. */
    public void m_246623_(String command) {
        ServerPlayer sp = serverPlayer();
        if (sp != null) server.m_129892_().m_230957_(CommandSourceStack.forEntity(sp), command);
    }

    /** enabledFeatures */
    public FeatureFlagSet m_247016_() { return FeatureFlags.f_244332_; }

    /**
     * One sync with the server: a server-side teleport or dimension change reaches the local player, the
     * local player's movement goes to the server copy, the server copy's synched data comes back, and the
     * client level follows the server level.
     */
    public void sync() {
        ServerPlayer sp = serverPlayer();
        LocalPlayer lp = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (sp == null || lp == null || level == null) return;
        if (level.source() != sp.m_9236_()) {
            minecraft.changeLevel(sp.m_9236_());
            level = minecraft.f_91073_;
            lastSent = null;
        }
        Vec3 at = sp.m_20182_();
        if (lastSent == null || at.m_82557_(lastSent) > TELEPORT_DISTANCE_SQR) {
            lp.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, sp.m_146908_(), sp.m_146909_());
            lp.m_20256_(sp.m_20184_());
        }
        if (sp.f_19864_) {
            lp.m_20256_(sp.m_20184_());
            sp.f_19864_ = false;
        }
        sp.m_7678_(lp.m_20185_(), lp.m_20186_(), lp.m_20189_(), lp.m_146908_(), lp.m_146909_());
        sp.m_20256_(lp.m_20184_());
        sp.setOnGround(lp.m_20096_());
        sp.setShiftKeyDown(lp.m_6144_());
        sp.setSprinting(lp.isSprinting());
        lastSent = sp.m_20182_();
        lp.getEntityData().assignValues(sp.getEntityData().snapshot());
        lp.setGameType(sp.gameMode());
        lp.m_150110_().f_35935_ = sp.m_150110_().f_35935_;
        lp.m_150110_().mayfly = sp.m_150110_().mayfly;
        lp.m_150110_().f_35937_ = sp.m_150110_().f_35937_;
        copyInventory(sp, lp);
        level.syncFrom(sp.m_9236_(), lp);
    }

    private static void copyInventory(ServerPlayer from, LocalPlayer to) {
        var a = from.m_150109_(); var b = to.m_150109_();
        for (int i = 0; i < a.m_6643_() && i < b.m_6643_(); i++) b.setItem(i, a.m_8020_(i).m_41777_());
        b.selected = a.selected;
    }
}

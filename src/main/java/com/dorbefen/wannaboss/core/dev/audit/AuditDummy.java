package com.dorbefen.wannaboss.core.dev.audit;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * A {@code ServerPlayer} the audit uses to take hits with: real health, real armour and a
 * shield that really lifts and blocks. Its deaths are cancelled by the recorder, which heals
 * it instead.
 *
 * <p>It has no client, so nothing moves its body; {@link #stepPhysics} hand-steps it: movement
 * by velocity, ground or air friction and gravity.
 */
public final class AuditDummy extends ServerPlayer {
    /**
     * Each tick, vertical speed loses GRAVITY and is then scaled by DRAG. From rest: (0 - 0.08) *
     * 0.98 = -0.0784, then (-0.0784 - 0.08) * 0.98 ≈ -0.155.
     */
    private static final double GRAVITY = 0.08;
    private static final double DRAG = 0.98;
    /**
     * Horizontal speed is scaled once per tick. 0.5 becomes 0.273 on the ground and 0.455 in the
     * air.
     */
    private static final double GROUND_FRICTION = 0.546;
    private static final double AIR_FRICTION = 0.91;

    /**
     * Set only in spawn, which wraps the connection in it.
     */
    private EmbeddedChannel channel;

    public final Loadout loadout;
    /** Number of lethal hits this dummy took. */
    public int deaths;
    /**
     * When on, {@link #stepPhysics} moves the dummy and its horizontal motion is kept between
     * ticks; when off, the recorder clears the horizontal motion every tick.
     */
    public boolean physics;

    private AuditDummy(MinecraftServer server, ServerLevel level, GameProfile profile, Loadout loadout) {
        super(server, level, profile);
        this.loadout = loadout;
    }

    /**
     * Summon the dummy: it joins the player list, is placed in the level and tracked by its
     * chunk map, and the loadout is equipped — gear, potion effects, absorption.
     */
    public static AuditDummy spawn(ServerLevel level, String name, Loadout loadout, Vec3 at, float yaw) {
        MinecraftServer server = level.m_7654_();
        // fixed id per name: a dummy left in the player list is replaced instead of duplicated
        UUID id = UUID.nameUUIDFromBytes(("wannaboss-audit-" + name).getBytes(StandardCharsets.UTF_8));
        // A dummy of the same name left from an earlier run is removed first, so two players never
        // share the id.
        ServerPlayer stale = server.m_6846_().m_11259_(id);
        if (stale != null) {
            server.m_6846_().m_11286_(stale);
        }
        AuditDummy d = new AuditDummy(server, level, new GameProfile(id, "audit_" + name), loadout);
        // A connection that sends nothing, on a private channel: packets to the dummy go nowhere.
        Connection connection = new Connection(PacketFlow.SERVERBOUND) {
            @Override
            public void m_129512_(Packet<?> packet) {
            }
            @Override
            public void m_243124_(Packet<?> packet, @Nullable PacketSendListener listener) {
            }
        };
        // The in-memory channel gives the connection a pipeline without any socket behind it.
        d.channel = new EmbeddedChannel(connection);
        server.m_6846_().m_11261_(connection, d);
        d.m_143403_(GameType.SURVIVAL);
        d.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0f);
        d.m_5616_(yaw);
        level.m_7726_().m_8385_(d);
        // The loadout is equipped last, once the dummy is in the list, placed and tracked.
        loadout.equip(d);
        return d;
    }

    /** Removes the dummy from the player list and closes its channel. */
    public void leave() {
        this.f_8924_.m_6846_().m_11286_(this);
        if (channel != null) {
            channel.close();
        }
    }

    /**
     * Back to a fresh fight: item use stopped, effects and F's gear restored, full pool,
     * hurt timers cleared, fire out.
     */
    public void fresh() {
        m_5810_();
        // Only E and F carry effects. Reapplying them keeps their 72000-tick durations from
        // running out during a long audit.
        if (loadout == Loadout.E || loadout == Loadout.F) {
            loadout.applyEffects(this);
        }
        // F keeps its totem in the off hand and its shield in the main hand
        if (loadout == Loadout.F && !this.m_21206_().m_150930_(Items.f_42747_)) {
            this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42747_));
        }
        if (loadout == Loadout.F && !this.m_21205_().m_150930_(Items.f_42740_)) {
            this.m_8061_(EquipmentSlot.MAINHAND, Loadout.shield());
        }
        // Health goes first and absorption second. loadout.pool() assumes this maximum is 20, e.g.
        // 24 for E.
        m_21153_(m_21233_());
        m_7911_(loadout.absorption());
        // Zeroed so the next hit is not counted as inside the invulnerability window, which the
        // recorder tests as above 10.
        f_19802_ = 0;
        // lastHurtAmount reports 0 from here until the next hit.
        f_20898_ = 0.0f;
        f_20916_ = 0;
        m_20095_();
    }

    /**
     * Stops any item use, then, if {@code up} and a shield is held, turns toward
     * {@code towards} (when given) and raises the shield.
     */
    public void shield(boolean up, @Nullable Vec3 towards) {
        m_5810_();
        if (up && this.m_21205_().m_150930_(Items.f_42740_)) {
            if (towards != null) {
                // Yaw comes from the offset to the target. A target straight along +z gives 0°,
                // and one along +x gives -90°.
                float yaw = (float) Math.toDegrees(Math.atan2(-(towards.f_82479_ - m_20185_()),
                        towards.f_82481_ - m_20189_()));
                m_146922_(yaw);
                m_5616_(yaw);
            }
            m_6672_(InteractionHand.MAIN_HAND);
            // count the shield as already raised for a while, so it blocks at once
            f_20936_ = m_21211_().m_41779_() - 10;
        }
    }

    /**
     * Hand-stepped movement for a player without a client: move by the current velocity, then
     * apply ground or air friction and gravity with drag.
     */
    public void stepPhysics() {
        if (this.m_20159_()) {
            return;
        }
        Vec3 v = this.m_20184_();
        // resting on the ground with no motion: nothing to step
        if (v.m_165925_() < 1.0e-6 && this.m_20096_()
                && Math.abs(v.f_82480_) < 0.1) {
            return;
        }
        // The new velocity is computed from v as read before the move, but the ground test is made
        // after it.
        this.m_6478_(MoverType.SELF, v);
        double f = this.m_20096_() ? GROUND_FRICTION : AIR_FRICTION;
        // A grounded tick zeroes vertical speed, so gravity never builds up while standing.
        this.m_20334_(v.f_82479_ * f, this.m_20096_() ? 0.0 : (v.f_82480_ - GRAVITY) * DRAG, v.f_82481_ * f);
    }

    // The damage left after armour and after magic absorption, without the hurt side effects.
    public float afterArmour(DamageSource source, float p) {
        return this.m_21161_(source, p);
    }

    /**
     * Same kind of pass-through as afterArmour, for the magic stage of the reduction.
     */
    public float afterMagic(DamageSource source, float p) {
        return this.m_6515_(source, p);
    }

    /** The last hurt amount taken. */
    public float lastHurtAmount() {
        return f_20898_;
    }
}

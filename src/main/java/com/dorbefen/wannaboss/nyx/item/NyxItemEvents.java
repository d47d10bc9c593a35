/*
 * Runs the server-side effects of Nyx gear through two Forge event handlers and two public entry
 * points. gravemoon and drinkTheDark only record state, a Gravemoon in GRAVEMOONS or an end time
 * in DRINKING, and start sounds and effects. onServerTick then advances that state each tick,
 * pulling and slamming foes and swallowing projectiles. onHurt keeps a per-player hit counter in
 * COMBO that fires crescentWave, and separately shields full Regalia wearers. All state sits in
 * static collections shared by every level.
 */
package com.dorbefen.wannaboss.nyx.item;

import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.nyx.sound.NyxSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side engine for Nyx gear: the Waning Crescent combo wave, Regalia
 * pinned-sky, the Gravemoon pull-then-slam, the Hollow Vessel's drink.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class NyxItemEvents {

    private NyxItemEvents() {}

    /** Hits within 25 ticks of the last build the combo; the third fires the wave. */
    private static final Map<UUID, int[]> COMBO = new HashMap<>(); // [count, lastTick]
    private static final int COMBO_WINDOW = 25;
    /** True while the wave deals its own hits, so onHurt does not count them toward the combo. */
    private static boolean waving;

    /** Throw point: ~5 blocks ahead, settled to ground; pull, then slam. */
    private static final List<Gravemoon> GRAVEMOONS = new ArrayList<>();

    private static final class Gravemoon {
        /**
         * t counts ticks since the throw. The owner is kept as a UUID and resolved each tick, so
         * the slam still runs if the thrower cannot be found.
         */
        final ServerLevel level; final UUID owner; final Vec3 at; int t;
        Gravemoon(ServerLevel level, UUID owner, Vec3 at) { this.level = level; this.owner = owner; this.at = at; }
    }

    /** Throw a Gravemoon at the looked-at point. */
    public static void gravemoon(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        // The target is 5 units along the look vector from the eye, and the first ray stops at any
        // block in between.
        Vec3 ahead = eye.m_82549_(p.m_20154_().m_82490_(5.0));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, ahead,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        Vec3 at = hit.m_6662_() == HitResult.Type.MISS ? ahead : hit.m_82450_();
        // A second ray drops 6 units from that point. If it reaches nothing, the Gravemoon stays
        // in mid-air at the first point.
        BlockHitResult ground = level.m_45547_(new ClipContext(at, at.m_82520_(0, -6, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (ground.m_6662_() != HitResult.Type.MISS) at = ground.m_82450_();
        GRAVEMOONS.add(new Gravemoon(level, p.m_20148_(), at));
        NyxSounds.play(level, at, "gravemoon_pull", 1.2f, 1.3f);
        CoreFx.play(level, "nyx:item_gravemoon", at, 0f);
    }

    /** The combo crescent: a moonlight arc cleaving 7 blocks ahead in the facing plane. */
    private static void crescentWave(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // Takes only the horizontal part of the look and normalizes it, so looking up or down does
        // not tilt the sweep.
        Vec3 fwd = new Vec3(p.m_20154_().f_82479_, 0, p.m_20154_().f_82481_).m_82541_();
        Vec3 origin = p.m_20182_().m_82520_(0, 1, 0);
        DamageSource src = level.m_269111_().m_269075_(p);
        // sweep a few thrust points forward
        for (int k = 1; k <= 7; k++) {
            // Places seven boxes at 1 to 7 units ahead, each 2.6 wide. Neighbouring boxes overlap,
            // so a foe can be returned more than once, and the f_19802_ <= 10 test gates every
            // attempt.
            Vec3 c = origin.m_82549_(fwd.m_82490_(k));
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    new AABB(c, c).m_82377_(1.3, 1.2, 1.3),
                    e -> e != p && e.m_6084_() && !(e instanceof Player))) {
                if (foe.f_19802_ <= 10) foe.m_6469_(src, 8.0f);
            }
        }
        // Yaw in degrees from the flat direction: facing +z gives 0, and facing +x gives atan2(-1,
        // 0) = -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-fwd.f_82479_, fwd.f_82481_));
        CoreFx.play(level, "nyx:crescent_wave", origin.m_82549_(fwd.m_82490_(1.5)), yaw);
        NyxSounds.play(level, origin, "glaive_swing", 1.2f, 0.8f);
    }

    private static final int DRINK_TICKS = 60;
    private static final Map<UUID, Long> DRINKING = new HashMap<>(); // player → end tick

    /** Begin the drink — it is server-ticked in {@link #onServerTick}. */
    public static void drinkTheDark(ServerPlayer p) {
        // The end is the current game time plus 60. A second drink before that overwrites the
        // entry, which restarts the window rather than stacking it.
        DRINKING.put(p.m_20148_(), p.m_284548_().m_46467_() + DRINK_TICKS);
        NyxSounds.play(p.m_284548_(), p.m_20182_(), "hole_open", 0.8f, 1.6f);
        CoreFx.play(p.m_284548_(), "nyx:drink_the_dark", p.m_20182_().m_82520_(0, 1, 0), 0f);
    }

    private static final String PINNED_KEY = "wannaboss.pinned_sky";
    private static final int PINNED_COOLDOWN = 900;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both START and END phases; keeping only END makes each Gravemoon
        // advance once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Gravemoons: pull foes in, then the slam
        Iterator<Gravemoon> it = GRAVEMOONS.iterator();
        while (it.hasNext()) {
            Gravemoon gm = it.next();
            // t is incremented before the test, so ticks 1 to 29 pull and tick 30 slams and
            // removes the entry, for 29 pull ticks in total.
            gm.t++;
            Entity owner = gm.level.m_8791_(gm.owner);
            AABB box = new AABB(gm.at, gm.at).m_82400_(7.0);
            // The box reaches 7 in each direction from the point. Players, ArenaBound entities and
            // any OwnableEntity whose owner UUID matches the thrower are excluded.
            List<LivingEntity> foes = gm.level.m_6443_(LivingEntity.class, box,
                    e -> e.m_6084_() && !(e instanceof Player) && !(e instanceof ArenaBound)
                            && !(e instanceof OwnableEntity o
                            && gm.owner.equals(o.m_21805_())));
            if (gm.t < 30) {
                for (LivingEntity foe : foes) {
                    Vec3 to = gm.at.m_82546_(foe.m_20182_());
                    double d = to.m_82553_();
                    // Foes within 0.6 are left alone, which also keeps the division by d away from
                    // zero.
                    if (d < 0.6) continue;
                    // Keeps 0.7 of the current motion and adds 0.11 toward the centre. Under a
                    // steady pull the motion settles near 0.11 / (1 - 0.7) ≈ 0.37 per tick.
                    foe.m_20256_(foe.m_20184_().m_82490_(0.7).m_82549_(to.m_82490_(0.11 / d)));
                    foe.f_19864_ = true;
                }
            } else {
                // If the owner is not found in this level or is not a Player, the slam uses the
                // source from m_269425_, which takes no entity.
                DamageSource src = owner instanceof Player op
                        ? gm.level.m_269111_().m_269075_(op) : gm.level.m_269111_().m_269425_();
                for (LivingEntity foe : foes) {
                    // The squared comparison (20.25) avoids a square root. Foes pulled in but
                    // still between 4.5 and 7 away are not hit.
                    if (foe.m_20238_(gm.at) <= 4.5 * 4.5) {
                        foe.m_6469_(src, 8.0f);
                        Vec3 out = foe.m_20182_().m_82546_(gm.at);
                        // Clamping d to 0.3 keeps a foe at the centre from dividing by zero. A foe
                        // 3 away along x gets 0.8 outward; one 0.1 away gets about 0.27.
                        double d = Math.max(0.3, out.m_82553_());
                        foe.m_5997_(out.f_82479_ / d * 0.8, 0.35, out.f_82481_ / d * 0.8);
                        foe.f_19864_ = true;
                    }
                }
                NyxSounds.play(gm.level, gm.at, "gravemoon_slam", 1.2f, 1.3f);
                CoreFx.play(gm.level, "nyx:item_gravemoon_pulse", gm.at, 0f);
                // Iterator.remove drops the finished Gravemoon while iterating without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
        // The Hollow Vessel's drink: nearby projectiles are swallowed, each granting absorption
        if (!DRINKING.isEmpty()) {
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            Iterator<Map.Entry<UUID, Long>> dit = DRINKING.entrySet().iterator();
            while (dit.hasNext()) {
                Map.Entry<UUID, Long> e = dit.next();
                // Looks the player up by UUID each tick; an offline player, or no running server,
                // ends the entry.
                ServerPlayer p = srv == null ? null : srv.m_6846_().m_11259_(e.getKey());
                // The entry is removed on the first tick game time exceeds the stored end, so the
                // tick exactly at the end still swallows.
                if (p == null || p.m_284548_().m_46467_() > e.getValue()) { dit.remove(); continue; }
                for (Projectile pr : p.m_284548_().m_6443_(
                        Projectile.class, p.m_20191_().m_82400_(4.0),
                        x -> x.m_19749_() != p && x.m_6084_())) {
                    CoreFx.play(p.m_284548_(), "nyx:drink_projectile", pr.m_20182_(), 0f);
                    pr.m_146870_();
                    // Each swallow adds 2, capped at 20. From 19, one swallow lands at 20; later
                    // swallows add nothing, but the projectile is still removed.
                    p.m_7911_(Math.min(20f, p.m_6103_() + 2f));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        LivingEntity victim = e.getEntity();
        // Client-side victims are ignored, so counters and blinks change only on the server.
        if (victim.m_9236_().f_46443_) return;

        // Waning Crescent combo: third consecutive hit fires the wave
        if (!waving && e.getSource().m_7640_() instanceof ServerPlayer p
                && p.m_21205_().m_41720_() instanceof WaningCrescentItem) {
            int now = p.f_19797_;
            // lastTick starts at -100, so the first hit falls outside the window and sets the
            // count to 1.
            int[] st = COMBO.computeIfAbsent(p.m_20148_(), k -> new int[]{0, -100});
            // Hits at 100, 120 and 145 count 1, 2 and 3 and fire the wave, since 145 - 120 = 25 is
            // still inside the window. A hit at 146 instead would restart at 1.
            if (now - st[1] <= COMBO_WINDOW) st[0]++; else st[0] = 1;
            st[1] = now;
            if (st[0] >= 3) {
                st[0] = 0;
                waving = true;
                // The finally block resets the flag even if the wave throws; otherwise every later
                // combo would be ignored.
                try { crescentWave(p); } finally { waving = false; }
            }
        }

        // Regalia pinned-sky: a hit above 30% of max health is halved and blinks the wearer up to 4 blocks away
        if (victim instanceof ServerPlayer p && RegaliaArmorItem.fullSet(p)) {
            // With 20 max health the hit must exceed 6, and an 8-damage hit becomes 4.
            if (e.getAmount() > p.m_21233_() * 0.3f) {
                CompoundTag tag = p.getPersistentData();
                long now = p.m_284548_().m_46467_();
                // The key test stops a player who never triggered this from being blocked while
                // game time is below 900, whatever is read for a missing key. The return exits the
                // whole handler, after the combo has already run.
                if (now - tag.m_128454_(PINNED_KEY) < PINNED_COOLDOWN && tag.m_128441_(PINNED_KEY)) return;
                // The time is recorded before the blink is tried, so the cooldown is spent even
                // when no spot fits.
                tag.m_128356_(PINNED_KEY, now);
                e.setAmount(e.getAmount() * 0.5f);
                // horizontal direction away from the threat
                Vec3 threat = e.getSource().m_7270_() != null ? e.getSource().m_7270_()
                        : p.m_20182_().m_82549_(p.m_20154_());
                Vec3 toward = p.m_20182_().m_82546_(threat);
                Vec3 side = new Vec3(toward.f_82479_, 0, toward.f_82481_);
                // A threat directly above or below leaves almost no horizontal part (length under
                // 0.01), so the reversed facing is used instead.
                if (side.m_82556_() < 1e-4) side = new Vec3(-p.m_20154_().f_82479_, 0, -p.m_20154_().f_82481_);
                side = side.m_82541_();
                // Tries 4, 3, 2 and then 1 units, taking the farthest spot where the m_45756_ test
                // on the shifted bounding box passes. If none passes, the hit is still halved but
                // the player does not move.
                for (int d = 4; d >= 1; d--) {
                    Vec3 dest = p.m_20182_().m_82549_(side.m_82490_(d));
                    if (p.m_284548_().m_45756_(p, p.m_20191_().m_82383_(dest.m_82546_(p.m_20182_())))) {
                        CoreFx.play(p.m_284548_(), "nyx:pinned_sky", p.m_20182_().m_82520_(0, 1, 0), 0f);
                        p.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
                        NyxSounds.play(p.m_284548_(), dest, "blink_in", 1.0f, 1.2f);
                        break;
                    }
                }
            }
        }
    }
}

package com.dorbefen.wannaboss.varyn.item;

import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.duel.Deflection;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Verdict server logic: the third-hit burst, the held grip (pick up, lift, slam),
 * rekindling at the anvil, and the 120° frontal guard.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class VerdictCombat {
    private VerdictCombat() {}

    static final int COMBO_WINDOW = 30;   // ticks between swings that keep the combo alive
    static final int GRIP_AFTER = 10;     // held this long (ticks) → the grip closes on the mob
    static final int GRIP_REST = 160;     // cooldown after each completed slam
    static final int LIFT_TICKS = 40;     // 2 s rising before the slam
    static final double GRIP_REACH = 16.0;
    static final double GUARD_ARC = 120.0;

    /**
     * All four maps hold per-player state keyed by UUID. COMBO and DEFLECTS are dropped on logout,
     * and a HELD entry is released through letGo.
     */
    private static final Map<UUID, Combo> COMBO = new HashMap<>();
    private static final Map<UUID, Long> GRIP_READY = new HashMap<>(); // tick the grip may fire
    private static final Map<UUID, Held> HELD = new HashMap<>();       // currently gripped bodies
    private static final Map<UUID, Integer> DEFLECTS = new HashMap<>(); // for the 1-in-3 reflect

    /**
     * count is the hit number within the current chain; at is the game tick of the latest hit.
     */
    private record Combo(int count, long at) {}

    /**
     * Snapshot taken when the grip closes. baseY is the height the lift is measured from and where
     * slam effects land; noGravity is the body's own flag, put back on slam or let go.
     */
    private static final class Held {
        final LivingEntity entity;
        final double baseY;
        final long start;
        final boolean noGravity;

        Held(LivingEntity entity, long start) {
            this.entity = entity;
            this.baseY = entity.m_20186_();
            this.start = start;
            this.noGravity = entity.m_20068_();
        }
    }

    // ── the combo burst ───────────────────────────────────────────────────────────

    /** Called from {@link VerdictItem#m_7579_} for melee hits with a lit blade. */
    static void onHit(ServerPlayer p, ItemStack s, LivingEntity target) {
        long now = p.m_9236_().m_46467_();
        Combo c = COMBO.get(p.m_20148_());
        // The window runs from the previous hit, not the first. Hits at ticks 100, 120 and 145
        // reach 3; a 31-tick gap restarts at 1.
        int n = (c != null && now - c.at <= COMBO_WINDOW) ? c.count + 1 : 1;
        VarynSounds.play(p.m_9236_(), p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), "swing",
                SoundSource.PLAYERS, 0.7f, 1.15f);
        // Storing 0 after the burst means the next hit in the window counts as 1, so another burst
        // needs three fresh hits.
        if (n >= 3) {
            verdict(p, s, target);
            n = 0;
        }
        // Written even after a reset, so the window always restarts from this hit.
        COMBO.put(p.m_20148_(), new Combo(n, now));
    }

    /** The third hit: a forward sweep that hurts and knocks back the others in front of the player. */
    static void verdict(ServerPlayer p, ItemStack s, LivingEntity target) {
        ServerLevel sl = p.m_284548_();
        // The look is flattened to the horizontal plane. Looking straight up or down leaves almost
        // nothing, so +Z stands in rather than normalising a near-zero vector.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        look = look.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : look.m_82541_();
        // Tier 0 gives 5.0, tier 3 gives 9.5.
        float dmg = 5.0f + 1.5f * VerdictItem.tier(s);
        // The box is only a coarse query; its corners reach past 3.4, so the next distance test
        // trims it to a flat circle.
        for (LivingEntity e : sl.m_45976_(LivingEntity.class, p.m_20191_().m_82377_(3.4, 1.2, 3.4))) {
            // The melee target is skipped because the normal hit already struck it.
            if (e == p || e == target || !e.m_6084_() || e instanceof ArmorStand
                    || (e instanceof Player other && !p.m_7099_(other))) continue;
            Vec3 d = e.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
            if (d.m_82556_() > 3.4 * 3.4) continue;
            // A dot product below 0.15 is about 81° off the look, so the sweep covers roughly
            // 162°. A body standing on the player has no direction and is kept.
            if (d.m_82556_() > 1.0e-4 && d.m_82541_().m_82526_(look) < 0.15) continue; // beside the arc
            e.m_6469_(p.m_269291_().m_269075_(p), dmg);
            e.m_147240_(0.45, -look.f_82479_, -look.f_82481_); // hurled back along the slash
        }
        CoreFx.play(sl, "varyn:verdict_arc", p.m_20182_().m_82520_(0, 1.1, 0),
                (float) look.f_82479_, (float) look.f_82481_, VerdictItem.tier(s), 0f, -1, p.m_19879_());
        VarynSounds.play(sl, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), "swing",
                SoundSource.PLAYERS, 1.1f, 0.85f);
    }

    // ── the held grip ─────────────────────────────────────────────────────────────

    static boolean gripReady(Player p) {
        Long t = GRIP_READY.get(p.m_20148_());
        return t == null || p.m_9236_().m_46467_() >= t;
    }

    static boolean holding(Player p) {
        return HELD.containsKey(p.m_20148_());
    }

    /** Server use-timer hook. May attach the grip, raise the body, or slam it. */
    static void gripTick(ServerPlayer p, ItemStack s, int used) {
        ServerLevel sl = p.m_284548_();
        long now = sl.m_46467_();
        Held h = HELD.get(p.m_20148_());
        if (h == null) {
            // The grip is tried only on the exact tick the use reaches 10. If it is not ready
            // then, this hold never grips.
            if (used != GRIP_AFTER || !gripReady(p)) return;
            LivingEntity t = target(p);
            if (t == null) {
                GRIP_READY.put(p.m_20148_(), now + 20); // a miss still costs a beat
                VarynSounds.play(sl, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), "grip_release",
                        SoundSource.PLAYERS, 0.5f, 1.2f);
                return;
            }
            // The Held must be built before the flag is forced on, or noGravity would record the
            // forced value instead of the body's own.
            HELD.put(p.m_20148_(), new Held(t, now));
            t.m_20242_(true);
            VarynSounds.play(sl, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(), "grip_cast",
                    SoundSource.PLAYERS, 1.0f, 1.1f);
            CoreFx.play(sl, "varyn:grip", t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0));
            return;
        }
        LivingEntity t = h.entity;
        // The leash is 20 blocks, 4 more than the grab reach, so a little drift does not drop the
        // body.
        if (!t.m_6084_() || t.m_213877_() || t.m_9236_() != p.m_9236_()
                || t.m_20270_(p) > GRIP_REACH + 4) {
            letGo(p);
            return;
        }
        // Counted from the grab, which is already 10 ticks into the use.
        long held = now - h.start;
        // Rise straight up, damping any sideways drift.
        double want = h.baseY + Math.min(2.6, held * 0.12);
        // The body rises 0.12 per tick, capped 2.6 above baseY at about tick 22. Sideways speed
        // keeps 20% each tick; vertical speed is 35% of the gap left, so a 1.0 gap gives 0.35.
        t.m_20256_(t.m_20184_().m_82542_(0.2, 0, 0.2).m_82520_(0, (want - t.m_20186_()) * 0.35, 0));
        t.f_19864_ = true;
        t.f_19789_ = 0;
        if (held % 8 == 0) CoreFx.play(sl, "varyn:grip", t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0));
        // With the slam at 40, the crush sound plays at ticks 10 and 30.
        if (held % 20 == 10) VarynSounds.play(sl, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(), "grip_crush",
                SoundSource.PLAYERS, 0.6f, 1.2f);
        // The timed slam comes 40 ticks after the grab, 50 ticks into the use.
        if (held >= LIFT_TICKS) slam(p, s);
    }

    /** The ending: the gripped body driven down into the ground. */
    static void slam(ServerPlayer p, ItemStack s) {
        // Removing first makes slam and letGo no-ops on a second call, such as a release after the
        // timed slam.
        Held h = HELD.remove(p.m_20148_());
        if (h == null) return;
        ServerLevel sl = p.m_284548_();
        LivingEntity t = h.entity;
        t.m_20242_(h.noGravity);
        // A body that died mid-lift takes no hit, but the cooldown and wear below still apply.
        if (t.m_6084_()) {
            t.m_20334_(0, -1.8, 0); // smash them down
            t.f_19864_ = true;
            // Tier 0 gives 6, tier 3 gives 12.
            t.m_6469_(p.m_269291_().m_269104_(p, p), 6.0f + 2.0f * VerdictItem.tier(s));
            // Effects go at the grab height, not at the lifted position.
            CoreFx.play(sl, "varyn:slam", new Vec3(t.m_20185_(), h.baseY + 0.5, t.m_20189_()));
            VarynSounds.play(sl, t.m_20185_(), h.baseY, t.m_20189_(), "slam", SoundSource.PLAYERS,
                    1.2f, 1.1f);
        }
        // 160 ticks is 8 seconds before the next grip.
        GRIP_READY.put(p.m_20148_(), sl.m_46467_() + GRIP_REST);
        s.m_41622_(2, p, pl -> pl.m_21190_(pl.m_7655_())); // the slam wears the blade a little
    }

    /** Release a held body without slamming. */
    static void letGo(ServerPlayer p) {
        Held h = HELD.remove(p.m_20148_());
        if (h == null) return;
        h.entity.m_20242_(h.noGravity);
        GRIP_READY.put(p.m_20148_(), p.m_9236_().m_46467_() + 80); // a release costs 4 s
    }

    /**
     * The liftable entity under the player's crosshair within reach 16, unless a block
     * stands in front of it on the line of sight.
     */
    @Nullable
    static LivingEntity target(ServerPlayer p) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(GRIP_REACH));
        AABB box = p.m_20191_().m_82369_(look.m_82490_(GRIP_REACH)).m_82400_(1.0);
        // The box is the player's box swept along the ray and grown by 1, so mobs off the exact
        // line are still candidates.
        EntityHitResult hit = ProjectileUtil.m_37287_(p, eye, end, box,
                e -> liftable(e) && HELD.values().stream().noneMatch(h -> h.entity == e),
                GRIP_REACH * GRIP_REACH);
        if (hit == null) return null;
        BlockHitResult b = p.m_9236_().m_45547_(new ClipContext(
                eye, hit.m_82450_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The 0.25 tolerance keeps a block at the mob's own surface from counting as cover.
        if (b.m_6662_() != HitResult.Type.MISS
                && b.m_82450_().m_82557_(eye) < hit.m_82450_().m_82557_(eye) - 0.25) {
            return null; // a wall stands between the player and the mob
        }
        // The cast holds because liftable accepts only LivingEntity.
        return (LivingEntity) hit.m_82443_();
    }

    /** Only living, non-player, non-boss mobs of modest size can be lifted; armour stands cannot. */
    static boolean liftable(Entity e) {
        // Width × height must stay strictly below 6. A 1.0 × 2.0 body (2.0) passes; a 2.0 × 3.0
        // body (6.0) does not.
        return e instanceof LivingEntity le && le.m_6084_()
                && !(e instanceof Player) && !(e instanceof BossEntity)
                && !(e instanceof ArmorStand)
                && !e.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                && e.m_20205_() * e.m_20206_() < 6.0f; // small enough body
    }

    // ── lifecycle ─────────────────────────────────────────────────────────────────

    /** A grip only lasts while the verdict is still being used. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)
                || !holding(p)) return;
        ItemStack using = p.m_21211_();
        // A stopped use, or a use of another item, lets go rather than slams.
        if (!p.m_6117_() || !(using.m_41720_() instanceof VerdictItem)) letGo(p);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // letGo runs first so the held body gets its own gravity flag back.
            letGo(p);
            COMBO.remove(p.m_20148_());
            DEFLECTS.remove(p.m_20148_());
        }
    }

    // ── rekindle: dead-world shards at an anvil ───────────────────────────────────

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (!(left.m_41720_() instanceof VerdictItem) || !right.m_150930_(VarynItems.DEAD_WORLD_SHARD.get())) return;
        int t = VerdictItem.tier(left);
        int need = t + 1; // I: 1 shard, II: 2, III: 3
        // Tier 2 needs 3 shards, costs 24 levels and yields tier III; tier 3 matches nothing.
        // Shards beyond the need stay in the slot.
        if (t >= VerdictItem.MAX_REKINDLE || right.m_41613_() < need) return;
        // withTier writes into the stack it receives, so it gets the copy from left.m_41777_()
        // rather than left.
        ItemStack out = VerdictItem.withTier(left.m_41777_(), t + 1);
        out.m_41721_(0); // a rekindle repairs the blade too
        event.setOutput(out);
        event.setMaterialCost(need);
        event.setCost(8 * need);
    }

    /** Sound and sparkle when a verdict is taken from an anvil. */
    @SubscribeEvent
    public static void onRekindled(AnvilRepairEvent event) {
        if (!(event.getOutput().m_41720_() instanceof VerdictItem)) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        VarynSounds.play(p.m_9236_(), p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), "ignite",
                SoundSource.PLAYERS, 1.0f, 0.9f);
        CoreFx.play(p.m_284548_(), "varyn:starlit", p.m_20182_().m_82520_(0, 1.0, 0));
    }

    // ── the 120° guard ────────────────────────────────────────────────────────────

    static boolean guarding(Player p) {
        // A sneaking use is the grip, so it never guards. The blade must also be lit.
        if (!p.m_6117_() || p.m_6144_()) return false;
        ItemStack s = p.m_21211_();
        return s.m_41720_() instanceof VerdictItem && VerdictItem.lit(s);
    }

    /** Projectiles from the guarded arc are deflected by the shared {@link Deflection}. */
    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof ServerPlayer p) || !guarding(p)) return;
        Projectile shot = event.getProjectile();
        if (shot.m_19749_() == p || !Deflection.fromFront(p, shot, GUARD_ARC)) return;
        event.setImpactResult(net.minecraftforge.event.entity.ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        // The counter only grows until logout. Deflections 1 and 2 glance aside, the 3rd returns,
        // then 4 and 5 glance aside again.
        int n = DEFLECTS.merge(p.m_20148_(), 1, Integer::sum);
        if (n % 3 == 0) {
            Deflection.returnToSender(p, shot, 0.8); // every third one is sent back
        } else {
            Deflection.deflectAside(p, shot); // the common parry, glanced off the blade
        }
        Vec3 at = shot.m_20182_();
        CoreFx.play(p.m_284548_(), "varyn:guard_spark", at);
        VarynSounds.play(p.m_9236_(), at.f_82479_, at.f_82480_, at.f_82481_, "deflect",
                SoundSource.PLAYERS, 0.9f, 1.15f);
        p.m_21211_().m_41622_(1, p, pl -> pl.m_21190_(pl.m_7655_()));
    }

    /**
     * Melee attacks from the guarded arc deal half damage. Runs at HIGH priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        // HIGH priority makes the halving happen before normal-priority listeners read the amount.
        if (!(event.getEntity() instanceof ServerPlayer p) || !guarding(p)) return;
        Entity direct = event.getSource().m_7640_();
        // Melee only: the direct attacker must also be the source.
        if (!(direct instanceof LivingEntity attacker) || direct != event.getSource().m_7639_()) return;
        // Ranged and indirect damage has already been excluded; only the attacker's position is
        // tested against the arc.
        if (!Deflection.fromFront(p, attacker, GUARD_ARC)) return;
        event.setAmount(event.getAmount() * 0.5f); // halved
        Vec3 at = p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.6));
        CoreFx.play(p.m_284548_(), "varyn:guard_spark", at);
        VarynSounds.play(p.m_9236_(), at.f_82479_, at.f_82480_, at.f_82481_, "clash",
                SoundSource.PLAYERS, 0.6f, 1.3f);
        p.m_21211_().m_41622_(1, p, pl -> pl.m_21190_(pl.m_7655_()));
    }
}

/*
 * Runs the Totsuka Blade's techniques on the server and keeps their state in static maps keyed by
 * UUID, with expiry times in game ticks. seal() and yata() run when the blade is used. The event
 * handlers read and update the same maps: onProjectileImpact checks YATA, onHurt advances COMBO
 * and writes the MARKS that seal() later claims, and onServerTick breaks expired SEALS and prunes
 * the other maps every 200 ticks. The sealStrike flag is set only around Seal damage so that
 * onHurt skips the combo for those hits. onAnvil and onAnvilTake raise the blade's awakening level
 * one step at a time.
 */
package com.dorbefen.wannaboss.itaru.item;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.itaru.ItaruAdvancements;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Totsuka Blade's techniques: the Seal thrust, the Yata mirror, the
 * three-hit Dream-Cut chain with its marks, and awakening at the anvil.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class TotsukaTechniques {
    /**
     * step is the stored chain position (1 or 2, or 0 after a third hit), and at is the game time
     * of that hit.
     */
    private record Combo(int step, long at) {}
    /**
     * owner is the player whose third Dream-Cut set the mark; it is live while now <= until.
     */
    private record Mark(UUID owner, long until) {}
    /**
     * dim lets the tick handler find the target in the right level; damage is the thrust damage at
     * sealing time, dealt again when the seal breaks.
     */
    private record Seal(ResourceKey<Level> dim, UUID owner, long until, float damage) {}

    /**
     * These HashMaps are shared across every level; COMBO and YATA are keyed by the player's UUID,
     * the others by the target's.
     */
    private static final Map<UUID, Combo> COMBO = new HashMap<>();
    private static final Map<UUID, Mark> MARKS = new HashMap<>();
    private static final Map<UUID, Seal> SEALS = new HashMap<>();
    private static final Map<UUID, Long> BOSS_MARKS = new HashMap<>();
    private static final Map<UUID, Long> YATA = new HashMap<>();

    /**
     * Maximum gap in ticks that continues a chain: hits at ticks 100 and 124 chain, but 100 and
     * 125 restart at step 1.
     */
    private static final int COMBO_WINDOW = 24;
    private static final int MARK_TICKS = 100;
    /**
     * Base boss-mark length; a marked thrust adds 40, giving 120 ticks.
     */
    private static final int BOSS_MARK_TICKS = 80;
    /**
     * Length of the thrust line in blocks, measured along the full look vector.
     */
    private static final double THRUST = 7.5;

    /**
     * True only while Seal damage is dealt (the thrust on a boss or a seal break), so onHurt does
     * not count that hit as a Dream-Cut.
     */
    private static boolean sealStrike;

    private TotsukaTechniques() {}

    /**
     * Covers the mod's own bosses and any entity type in the Forge bosses tag; seal() damages
     * these directly instead of sealing them.
     */
    static boolean isBoss(Entity e) {
        return e instanceof BossEntity || e.m_6095_().m_204039_(Tags.EntityTypes.BOSSES);
    }

    /**
     * Only plays sound and an effect at eye height; no state is changed.
     */
    static void charged(ServerPlayer p) {
        ServerLevel sl = p.m_284548_();
        ItaruSounds.play(sl, p.m_146892_(), "seal", 0.7f, 1.4f);
        CoreFx.play(sl, "itaru:totsuka_charge", p.m_146892_(), 0, 0, 0, 0, -1, p.m_19879_());
    }

    /** SEAL: a dash-thrust line — everything pinned along it. */
    static void seal(ServerPlayer p, ItemStack stack) {
        ServerLevel sl = p.m_284548_();
        long now = sl.m_46467_();
        int awake = TotsukaBladeItem.awakening(stack);

        Vec3 look = p.m_20154_();
        // The lunge uses only the horizontal look. When looking straight up or down, that part is
        // near zero and is replaced by a zero vector instead of being normalized, so only the 0.12
        // upward push is left.
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        flat = flat.m_82556_() < 1.0e-4 ? Vec3.f_82478_ : flat.m_82541_();
        p.m_20256_(flat.m_82490_(1.15).m_82520_(0, 0.12, 0)); // the lunge
        p.f_19864_ = true;

        // The hit line starts 0.35 below eye height and follows the full look, pitch included,
        // unlike the lunge.
        Vec3 from = p.m_146892_().m_82492_(0, 0.35, 0);
        Vec3 to = from.m_82549_(look.m_82490_(THRUST));
        Vec3 shown = from.m_82549_(look.m_82490_(1.2)); // effect starts a little forward
        // 9 plus 2 per awakening level: 9, 11, 13 and 15 for levels 0 to 3.
        float dmg = 9.0f + 2.0f * awake;

        // The box around the whole segment, grown by 1.8, is only a coarse query; the exact line
        // test follows.
        AABB box = new AABB(from, to).m_82400_(1.8);
        for (LivingEntity t : sl.m_6443_(LivingEntity.class, box,
                e -> e != p && e.m_6084_() && !e.m_5833_())) {
            if (t instanceof Player pl && !p.m_7099_(pl)) continue;
            // Creatures owned by the thrusting player are spared.
            if (t instanceof OwnableEntity own
                    && p.m_20148_().equals(own.m_21805_())) continue;
            Vec3 c = t.m_20191_().m_82399_();
            // A target is hit when its center lies within 1.3 plus half its width of the line; a
            // 0.6-wide mob is hit within 1.6 blocks.
            if (distToSegment(c, from, to) > 1.3 + t.m_20205_() * 0.5) continue;

            // The mark is claimed before the boss branch, so a boss hit also uses it up.
            boolean marked = consumeMark(t, p, now);
            // A boss takes damage at once (times 1.5 if marked, so 9 becomes 13.5) and gets a boss
            // mark that onHurt turns into a 1.15 multiplier.
            if (isBoss(t)) {
                sealStrike = true; // keeps the thrust from counting as a Dream-Cut
                try {
                    t.m_6469_(p.m_269291_().m_269075_(p), dmg * (marked ? 1.5f : 1.0f));
                } finally {
                    sealStrike = false;
                }
                BOSS_MARKS.put(t.m_20148_(), now + BOSS_MARK_TICKS + (marked ? 40 : 0));
                CoreFx.play(sl, "itaru:seal_glyph_big",
                        t.m_20182_().m_82520_(0, t.m_20206_() + 0.4, 0));
                continue;
            }
            // Other targets are sealed for sealTicks(awake), doubled if marked; the stored damage
            // lands when the tick handler sees the seal expire.
            int ticks = TotsukaBladeItem.sealTicks(awake) * (marked ? 2 : 1);
            // This replaces any earlier seal on the target, so a new thrust resets its timer and
            // owner.
            SEALS.put(t.m_20148_(), new Seal(sl.m_46472_(), p.m_20148_(), now + ticks, dmg));
            // Players get the affliction; every other target gets two hidden effects of strength 3
            // and 1 for the same length.
            if (t instanceof ServerPlayer victim) {
                Afflictions.apply(victim, "itaru_seal", ticks, "totsuka");
            } else {
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 3, false, false));
                t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1, false, false));
            }
            CoreFx.play(sl, "itaru:mob_seal", t.m_20182_(), ticks,
                    t.m_20205_(), t.m_20206_(), 0, -1, t.m_19879_());
        }
        if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] blade: seal by {} (sealed {})", p.m_36316_().getName(), SEALS.size());
        CoreFx.play(sl, "itaru:totsuka_thrust_line", shown,
                (float) look.f_82479_, (float) look.f_82480_, (float) look.f_82481_,
                6.3f, awake == 3 ? 0xFFFFD27A : 0xFFFF3B3B, p.m_19879_());
        ItaruSounds.play(sl, from, "totsuka_thrust", 1.1f, 1.2f);

        // Cooldown, 1 durability and the use stat are applied even when nothing was hit.
        p.m_36335_().m_41524_(stack.m_41720_(), TotsukaBladeItem.sealCooldown(awake));
        stack.m_41622_(1, p, e -> e.m_21190_(InteractionHand.MAIN_HAND));
        p.m_36246_(Stats.f_12982_.m_12902_(stack.m_41720_()));
    }

    /** Claim this player's live mark on the target, if there is one. */
    private static boolean consumeMark(LivingEntity t, ServerPlayer p, long now) {
        // Only an unexpired mark owned by this player is claimed; another player's or an expired
        // mark stays until the periodic sweep.
        Mark m = MARKS.get(t.m_20148_());
        if (m != null && now <= m.until() && m.owner().equals(p.m_20148_())) {
            MARKS.remove(t.m_20148_());
            return true;
        }
        return false;
    }

    /**
     * Projects c onto segment a-b, clamps the fraction to 0..1 and measures to that point; the
     * 1e-6 floor avoids dividing by zero when a equals b. With a=(0,0,0), b=(10,0,0) and
     * c=(12,3,0), the fraction is 1.2, clamped to 1, and the distance to (10,0,0) is about 3.61.
     */
    private static double distToSegment(Vec3 c, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double t = Math.max(0, Math.min(1, c.m_82546_(a).m_82526_(ab) / Math.max(1.0e-6, ab.m_82556_())));
        return c.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    /** YATA-NO-KAGAMI: raise the mirror; incoming projectiles are turned back along the player's look. */
    static void yata(ServerPlayer p, ItemStack stack) {
        ServerLevel sl = p.m_284548_();
        int awake = TotsukaBladeItem.awakening(stack);
        int ticks = TotsukaBladeItem.yataTicks(awake);
        // Stores the end tick; raising the mirror again overwrites it and does not add to it.
        YATA.put(p.m_20148_(), sl.m_46467_() + ticks);
        if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] blade: yata for {} t", ticks);
        CoreFx.play(sl, "itaru:yata_mirror", p.m_146892_(), ticks, 0, 0, 0, -1, p.m_19879_());
        ItaruSounds.play(sl, p.m_146892_(), "mirror_chime", 1.0f, 1.25f);

        p.m_36335_().m_41524_(stack.m_41720_(), TotsukaBladeItem.yataCooldown(awake));
        stack.m_41622_(1, p, e -> e.m_21190_(InteractionHand.MAIN_HAND));
        p.m_36246_(Stats.f_12982_.m_12902_(stack.m_41720_()));
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only projectiles that hit a player with an open mirror window count; the end tick itself
        // still counts, because only now > until returns.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.m_82443_() instanceof ServerPlayer p)) return;
        Long until = YATA.get(p.m_20148_());
        if (until == null || p.m_284548_().m_46467_() > until) return;

        Projectile proj = event.getProjectile();
        Vec3 v = proj.m_20184_();
        if (v.m_82556_() < 1.0e-4) return; // near-still projectiles hit as normal
        // The dot product must be at most -0.25, so the shot must travel within about 75 degrees
        // of straight back at the player's face; a shot from behind or from the side hits as
        // normal.
        Vec3 look = p.m_20154_();
        // Only deflect projectiles coming in against the player's facing.
        if (look.m_82526_(v.m_82541_()) > -0.25) return;

        // The hit on the player is skipped, and the projectile is sent along the look at 1.1 times
        // its speed, at least 0.6.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        proj.m_20256_(look.m_82490_(Math.max(0.6, v.m_82553_() * 1.1)));
        // These projectiles carry their own push vector, so it is turned along the look as well;
        // otherwise it would keep steering them on their old course.
        if (proj instanceof AbstractHurtingProjectile hp) {
            hp.f_36813_ = look.f_82479_ * 0.1;
            hp.f_36814_ = look.f_82480_ * 0.1;
            hp.f_36815_ = look.f_82481_ * 0.1;
        }
        proj.m_5602_(p);
        proj.f_19864_ = true;
        CoreFx.play(p.m_284548_(), "itaru:yata_reflect", proj.m_20182_());
        ItaruSounds.play(p.m_284548_(), proj.m_20182_(), "mirror_chime", 0.9f, 1.6f);
    }

    /** Dream-Cut chain plus the mark and boss-mark damage bonuses. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        DamageSource s = event.getSource();
        // Only hits credited to a server player are changed.
        if (!(s.m_7639_() instanceof ServerPlayer p)) return;
        var target = event.getEntity();
        ServerLevel sl = p.m_284548_();
        long now = sl.m_46467_();
        float amount = event.getAmount();

        // The owner's live mark gives 1.25 and a live boss mark gives 1.15 for anyone; they
        // multiply, so 10 becomes 12.5 and then 14.375. Neither is used up here.
        Mark m = MARKS.get(target.m_20148_());
        if (m != null && now <= m.until() && m.owner().equals(p.m_20148_())) {
            amount *= 1.25f;
        }
        Long bm = BOSS_MARKS.get(target.m_20148_());
        if (bm != null && now <= bm) {
            amount *= 1.15f;
        }

        ItemStack blade = p.m_21205_();
        // A Dream-Cut needs a non-Seal hit dealt directly by the player, with the checked damage
        // type, while the player holds the blade in the main hand.
        if (!sealStrike && s.m_7640_() == p
                && s.m_276093_(DamageTypes.f_268464_)
                && blade.m_41720_() instanceof TotsukaBladeItem) {
            int awake = TotsukaBladeItem.awakening(blade);
            Combo c = COMBO.get(p.m_20148_());
            // Restarts at 1 when there is no chain or the gap is over 24 ticks. Because a third
            // hit stores 0, steps run 1, 2, 3, 1, 2, 3.
            int step = (c == null || now - c.at() > COMBO_WINDOW) ? 1 : c.step() + 1;
            boolean third = step >= 3;
            COMBO.put(p.m_20148_(), new Combo(third ? 0 : step, now));

            CoreFx.play(sl, "itaru:dream_cut",
                    target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0),
                    p.m_146908_(), step, awake, p.m_146909_(), -1, target.m_19879_());
            if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] blade: dream cut {} on {}", step, target.m_6095_().m_20675_());

            // The third hit adds 1.2 on top of the mark bonuses. The mark it places takes effect
            // only from the next hit, because this hit's bonus was read earlier.
            if (third) {
                amount *= 1.2f;
                if (target.m_6084_()) {
                    MARKS.put(target.m_20148_(), new Mark(p.m_20148_(), now + MARK_TICKS));
                    CoreFx.play(sl, "itaru:dream_mark", target.m_20182_(),
                            MARK_TICKS, target.m_20205_(), target.m_20206_(), 0, -1, target.m_19879_());
                }
                ItaruSounds.play(sl, target.m_20182_(), "seal", 0.9f, 1.3f);
            } else {
                // Pitch rises with the step: 0.83 for step 1 and 0.91 for step 2.
                ItaruSounds.play(sl, target.m_20182_(), "kunai_swing", 0.7f, 0.75f + step * 0.08f);
            }
        }
        // The amount is written back in every case, even when no bonus applied.
        event.setAmount(amount);
    }

    /** Anvil: four Crimson Embers awaken the blade by one level. */
    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (!(left.m_41720_() instanceof TotsukaBladeItem)) return;
        if (!right.m_150930_(ItaruItems.CRIMSON_EMBER.get())) return;
        int awake = TotsukaBladeItem.awakening(left);
        // Needs a blade below level 3 and at least four embers on the right.
        if (awake >= 3 || right.m_41613_() < 4) return;
        ItemStack out = TotsukaBladeItem.withAwakening(left.m_41777_(), awake + 1);
        out.m_41721_(0);
        String name = event.getName();
        // Renames only when a non-blank name differs from the blade's current display name.
        if (name != null && !name.isBlank() && !name.equals(left.m_41786_().getString())) {
            out.m_41714_(Component.m_237113_(name));
        }
        event.setOutput(out);
        // XP cost grows with the level: 10, 18 and 26 for raising to 1, 2 and 3; exactly four
        // embers are used.
        event.setCost(10 + 8 * awake);
        event.setMaterialCost(4);
    }

    @SubscribeEvent
    public static void onAnvilTake(AnvilRepairEvent event) {
        if (!(event.getOutput().m_41720_() instanceof TotsukaBladeItem)) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        int now = TotsukaBladeItem.awakening(event.getOutput());
        int before = TotsukaBladeItem.awakening(event.getLeft());
        // Other blade outputs whose level did not rise get no sound or effect here.
        if (now <= before) return;
        // Pitch goes 1.0, 1.1 and 1.2 for levels 1 to 3; reaching 3 also grants the advancement.
        ItaruSounds.play(p.m_284548_(), p.m_20182_(), "seal_big", 1.0f, 0.9f + 0.1f * now);
        CoreFx.play(p.m_284548_(), "itaru:seal_glyph_big", p.m_20182_().m_82520_(0, 1.2, 0));
        if (now >= 3) ItaruAdvancements.award(p, "fully_awake");
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Seals: break each one on expiry; drop any whose target is gone.
        if (!SEALS.isEmpty()) {
            Iterator<Map.Entry<UUID, Seal>> it = SEALS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Seal> e = it.next();
                Seal seal = e.getValue();
                ServerLevel level = server.m_129880_(seal.dim());
                Entity ent = level == null ? null : level.m_8791_(e.getKey());
                // A seal whose level is gone, whose entity is not found or whose target is no
                // longer alive is dropped without any damage.
                if (!(ent instanceof LivingEntity t) || !t.m_6084_()) {
                    it.remove();
                    continue;
                }
                if (level.m_46467_() >= seal.until()) {
                    // The entry is removed before damage is dealt. The hit is credited to the
                    // owner when the owner is found in that level, and is generic damage
                    // otherwise.
                    it.remove();
                    Player owner = level.m_46003_(seal.owner());
                    t.f_19802_ = 0;
                    sealStrike = true; // keeps the break from counting as a Dream-Cut
                    try {
                        t.m_6469_(owner != null ? level.m_269111_().m_269075_(owner)
                                : level.m_269111_().m_269425_(), seal.damage());
                    } finally {
                        sealStrike = false;
                    }
                    CoreFx.play(level, "itaru:seal_break", t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0));
                    ItaruSounds.play(level, t.m_20182_(), "dream_break", 0.8f, 1.4f);
                }
            }
        }

        // Every 200 server ticks, expired entries are pruned with a 20-tick grace, and combos are
        // pruned after 200 ticks. All maps are judged by the clock of the level the server
        // returns, though entries were written with each source level's clock. SEALS are not
        // pruned here because the loop above handles them.
        if (server.m_129921_() % 200 == 0) {
            long now = server.m_129783_().m_46467_();
            MARKS.values().removeIf(m -> m.until() < now - 20);
            BOSS_MARKS.values().removeIf(until -> until < now - 20);
            YATA.values().removeIf(until -> until < now - 20);
            COMBO.values().removeIf(c -> now - c.at() > 200);
        }
    }
}

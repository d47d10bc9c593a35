package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.hazard.HazardManager;
import com.dorbefen.wannaboss.nyx.NyxAdvancements;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/// [LAST VIGIL] The final channel.
///
/// The outer ring of the arena is consumed and hurts anyone standing in it.
/// A channel fills the unmaking gauge; when it completes, every living player
/// and foe takes heavy damage and the next channel is shorter. Meanwhile
/// dawnmotes fall; catching one grants a stack of Starborne.
public final class LastVigil implements Mechanic {
    public static final String GAUGE = "nyx_unmaking";
    public static final String LABEL = "gauge.wannaboss.nyx.unmaking";
    static final float INNER = 5f, OUTER = 14f;
    static final int STARBORNE_TICKS = 600;                          // 30s
    static final int MAX_STACKS = 3;

    private final NyxEntity boss;
    private final int consumedId;
    /**
     * channel is the channel length in ticks; round counts completed beats.
     */
    private int channel, round;
    private long channelStart, nextMote;
    private final Map<UUID, Integer> starborne = new HashMap<>();

    public LastVigil(NyxEntity boss, MoveContext c) {
        this.boss = boss;
        channel = 900;                                               // 45s
        // The first channel starts after 40 ticks, when the consumed ring's warning ends.
        channelStart = c.now + 40;
        nextMote = c.now + 60;

        Vec3 o = c.center();
        // The ring's very long life keeps it up for the whole mechanic; end() removes it.
        consumedId = c.arena.hazards.add(c.level, Hazard.ring(o.f_82479_, c.floorY(), o.f_82481_,
                        OUTER, OUTER, 9f, 10f)
                .timing(40, 24000, 10)
                .damage(boss.hit(3f), "wannaboss:nyx_void").interval(10)
                .style("nyx:consumed").color(0xFFC23BFF));
        NyxMove.screen(c, ScreenPacket.line("line.wannaboss.nyx.final", "speaker.wannaboss.nyx", 70));
    }

    @Override
    public boolean tick(MoveContext c) {
        if (c.now % 80 == 0) boss.sound(c.center().m_82520_(0.0, 3.0, 0.0), "unmaking", 3f);
        // Clamped to 0 before channelStart; for example, 450 ticks into a 900-tick channel gives
        // 0.5.
        float p = Math.max(0f, (float) (c.now - channelStart) / channel);
        c.arena.gauges.set(GAUGE, p, LABEL, 0xFFC23BFF);

        // unmade() moves channelStart 40 ticks ahead, so the gauge falls back to 0 and fires once
        // per channel.
        if (p >= 1f) unmade(c);

        if (c.now >= nextMote) {
            mote(c);
            // Motes every 90, 75, then 60 ticks, and every 50 ticks from the third beat on.
            nextMote = c.now + Math.max(50, 90 - round * 15);
        }
        // Never ends by itself; it runs until removed.
        return false;
    }

    /// A beat of the unmaking: every living player and foe loses most of its
    /// maximum health, then the next channel starts.
    private void unmade(MoveContext c) {
        for (ServerPlayer p : c.players) if (p.m_6084_())
            p.m_6469_(CoreDamage.source(c.level, CoreDamage.key("nyx_void")), p.m_21233_() * 0.85f);
        for (LivingEntity e : c.foes) if (e.m_6084_())
            e.m_6469_(CoreDamage.source(c.level, CoreDamage.key("nyx_void"), boss), e.m_21233_() * 0.85f);
        CoreFx.shake(c.level, c.center(), 60d, 1.2f, 20);
        NyxMove.screen(c, ScreenPacket.flash(0xC23BFF, 8));
        CoreFx.play(c.level, "nyx:unmade", c.center());
        boss.sound(c.center().m_82520_(0.0, 3.0, 0.0), "unmade", 5f);
        round++;
        // Each beat shortens the next channel.
        channel = Math.max(500, 900 - round * 200);
        channelStart = c.now + 40;
    }

    /// Drops a dawnmote; the first player to touch it catches it.
    private void mote(MoveContext c) {
        // Either near the centre or out past the consumed ring.
        boolean inner = c.random.m_188501_() < 0.25f;
        // Outer motes land from 15.5 blocks out to 1.5 inside the arena radius; with a radius of
        // 24, that is 15.5 to 22.5.
        float r = inner ? c.random.m_188501_() * 3.5f
                : OUTER + 1.5f + c.random.m_188501_() * ((float) c.radius() - OUTER - 3f);
        Vec3 at = NyxMove.arenaPoint(c, c.random.m_188501_() * 360f, r);
        boss.sound(at.m_82520_(0.0, 6.0, 0.0), "dawnmote_fall", 2f);
        // An array, so the listener can read the id that add returns and clear it after a catch.
        int[] id = {-1};
        id[0] = c.arena.hazards.add(c.level, Hazard.circle(at.f_82479_, c.floorY(), at.f_82481_, 1.6f, 3f)
                .timing(c.telegraph(30, 24), 100, 0)
                .interval(1).style("nyx:dawnmote").color(0xFFFFE9B0), new HazardManager.Listener() {
                    @Override
                    public void onHit(ServerLevel level, Hazard h, ServerPlayer p) {
                        // The id is -1 after the first catch, so later hits on the same mote do
                        // nothing.
                        if (id[0] < 0) return;
                        // First catcher only.
                        c.arena.hazards.remove(level, id[0]);
                        id[0] = -1;
                        caught(level, p);
                    }
                });
    }

    private void caught(ServerLevel level, ServerPlayer p) {
        // Stacks are capped at 3 and stay in the map after the effects run out, so the next catch
        // builds on them.
        int s = Math.min(MAX_STACKS, starborne.getOrDefault(p.m_20148_(), 0) + 1);
        starborne.put(p.m_20148_(), s);
        // Strength scales with the stack count; the other two effects stay at level one.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, STARBORNE_TICKS, s - 1, false, true, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, STARBORNE_TICKS, 0, false, true, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, STARBORNE_TICKS, 0, false, true, true));
        if (s >= MAX_STACKS) NyxAdvancements.award(p, "starborne");
        CoreFx.play(level, "nyx:dawnmote_caught", p.m_20182_().m_82520_(0.0, 1.0, 0.0), s);
        boss.sound(p.m_20182_(), "dawnmote_catch", 1.5f);
    }

    /// Damage multiplier from the attacker's Starborne stacks.
    public float damageBonus(ServerPlayer attacker) {
        // One to three stacks give ×1.25, ×1.5 or ×1.75.
        return 1f + 0.25f * starborne.getOrDefault(attacker.m_20148_(), 0);
    }

    @Override
    public void end(MoveContext c, boolean interrupted) {
        // Without an arena there is nothing to clean up.
        if (c.arena == null) return;
        c.arena.hazards.remove(c.level, consumedId);
        c.arena.gauges.hide(GAUGE);
    }
}

package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * "Mourner's Hymn" — CHORUS. Form-two move that summons a Mourner, a {@link NyxHelper} the party must break.
 * Breaking it ends the hymn. If it isn't broken in time the despair gauge fills, and on filling it punishes
 * the WHOLE party.
 */
public final class MournersHymn extends NyxMove {

    public MournersHymn(NyxEntity boss) {
        super(boss, "mourners_hymn", Move.Role.CHORUS, 640);
    }

    @Override
    public boolean canStart(MoveContext c) {
        // One hymn at a time. The marker rechecks this, because another could begin between the
        // start and the marker.
        return formTwo() && c.targetPlayer() != null && !((NyxEntity) boss).hasMechanic(Hymn.class);
    }

    @Override
    public float weight(MoveContext c) { return c.playerCount() >= 2 ? 1.6f : 1.1f; }

    @Override
    public String clip() { return "cast_hymn"; }

    @Override
    public boolean tick(MoveContext c, int t) { stay(c); return clipDone(); }

    @Override
    public void onMarker(MoveContext c, String marker) {
        if ("mourner".equals(marker) && !((NyxEntity) boss).hasMechanic(Hymn.class)) {
            // The mourner is summoned on the cast's "mourner" marker, not at move start, so it
            // appears in time with the animation.
            boss.addMechanic(new Hymn(boss, c));
        }
    }

    @Override
    public int recovery(MoveContext c) { return 20; }

    /** The live hymn: owns the mourner helper and the despair gauge. */
    static final class Hymn implements Mechanic {
        static final String GAUGE = "nyx_despair";
        static final String LABEL = "gauge.wannaboss.nyx.despair";

        private final NyxEntity boss;
        private final NyxHelper mourner;
        private final long start;
        private final int length;
        private boolean slain;

        Hymn(NyxEntity boss, MoveContext c) {
            this.boss = boss;
            this.start = c.now;
            this.length = c.telegraph(500, 400);

            Vec3 o = c.center();
            double ax = c.target == null ? 1 : o.f_82479_ - c.target.m_20185_();
            double az = c.target == null ? 0 : o.f_82481_ - c.target.m_20189_();
            // The 0.001 floor avoids dividing by zero. A target exactly at the centre leaves the
            // mourner at the centre.
            double d = Math.max(0.001, Math.sqrt(ax * ax + az * az));
            // summoned 17 blocks from the centre, on the side away from the target
            Vec3 at = new Vec3(o.f_82479_ + (ax / d) * 17, c.floorY() + 0.5, o.f_82481_ + (az / d) * 17);
            // Faces along (-ax, -az), back across the arena toward the target's side.
            this.mourner = NyxHelper.spawn(boss, NyxHelper.Kind.MOURNER, at, NyxMove.yawOf(-ax, -az),
                    new NyxHelper.Mind() {
                        @Override public boolean tick(NyxHelper e) {
                            // keep singing once the current clip has finished
                            if (e.clipDone() && e.age > 30) e.playClip("sing");
                            return true;
                        }
                        // Only raises the flag. The hymn's own tick ends the mechanic.
                        @Override public void onBroken(NyxHelper e, @Nullable ServerPlayer by) { slain = true; }
                    });
            mourner.playClip("rise");

            // health grows with the party size and is scaled by the health preset
            float hp = 60f * (1f + 0.7f * Math.max(0, c.playerCount() - 1)) * (float) CoreConfig.preset().health;
            AttributeInstance max = mourner.m_21051_(Attributes.f_22276_);
            if (max != null) max.m_22100_(hp);
            mourner.m_21153_(hp);
        }

        @Override
        public boolean tick(MoveContext c) {
            // Fraction of `length` since the summon: 250 of 500 gives 0.5. It reaches 1 when the
            // hymn has been held for its full length.
            float p = (float) (c.now - start) / length;
            c.arena.gauges.set(GAUGE, p, LABEL, 0xFF8A5CFF);
            // A broken or removed mourner ends the hymn with no punishment.
            if (slain || mourner.m_213877_()) return true;   // broken -> quiet
            if (p >= 1f) {
                // hymn held: the whole party is punished (scaled by the preset's damage)
                for (ServerPlayer pl : c.players) {
                    if (!pl.m_6084_()) continue;
                    pl.m_6469_(CoreDamage.source(c.level, CoreDamage.key("nyx_void")),
                            boss.hit(20f) * (float) c.preset.damage);
                    pl.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1, false, true, true));
                }
                CoreFx.play(c.level, "nyx:despair", c.center());
                boss.sound(c.center().m_82520_(0, 3, 0), "despair", 5f);
                // The mourner is dissolved here; the removal check in end keeps it from being
                // dissolved a second time.
                mourner.dissolve();
                return true;
            }
            return false;
        }

        @Override
        public void end(MoveContext c, boolean interrupted) {
            // The arena can be null when the mechanic is dropped, so the gauge is hidden only when
            // there is one.
            if (c.arena != null) c.arena.gauges.hide(GAUGE);
            if (!mourner.m_213877_()) mourner.dissolve();
        }
    }
}

package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Reverse-grip kunai string: a draw, two cuts, an optional feint, up to three extra strikes and a finisher. Close-range hits taken
 * before a strike lands may be parried; projectiles pass.
 */
public final class ReverseGripCadence extends ItaruMove {

    public ReverseGripCadence(ItaruEntity boss) {
        super(boss, "cadence", Move.Role.VERSE, 70);
    }

    /**
     * Starts only within 14 blocks of a target.
     */
    @Override public boolean canStart(MoveContext c) { return formOne() && c.target != null && c.targetDistance(boss) < 14; }

    @Override
    public float weight(MoveContext c) {
        double d = c.targetDistance(boss);
        // At 3 blocks the weight is 3.5, or 5.0 against a hugging player. Past 9 blocks it is 0.9.
        float w = d < 5 ? 3.5f : d < 9 ? 2.2f : 0.9f;
        BehaviorTracker.Profile pr = c.targetProfile();
        if (pr != null && pr.isHugging()) w += 1.5f;   // favoured against players who stay close
        return w;
    }

    @Override public String clip() { return "kunai_draw"; }

    private final List<String> combo = new ArrayList<>();
    private int index;
    private boolean parried;

    @Override
    public void start(MoveContext c) {
        combo.clear();
        combo.add("kunai_draw");
        combo.add("kunai_1");
        combo.add("kunai_2");
        if (c.random.m_188501_() < 0.4f) combo.add("kunai_feint");
        // 0 to 2 extra strikes, plus 1 on short-telegraph presets. They are taken in order, so
        // kunai_5 only comes with three. The string is 4 to 8 clips long before any parry.
        int extra = c.random.m_188503_(3) + (c.preset.telegraph < 1.0 ? 1 : 0);
        String[] more = {"kunai_3", "kunai_4", "kunai_5"};
        for (int i = 0; i < Math.min(extra, 3); i++) combo.add(more[i]);
        combo.add("kunai_6");
        index = 0;
        parried = false;
        boss.holdFacing(false);
        boss.setTurnRate(12f);
    }

    private String clipNow() {
        // Clamped so the last clip still answers once index runs past the end.
        return combo.get(Math.min(index, combo.size() - 1));
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        // A negative value means the clip has no hit marker, and then it only follows the
        // after-hit branch.
        float hit = markerTick("hit");
        float el = elapsed();
        // before the hit marker: keep turning toward the target, slowing down just before the strike, and close in
        if (hit >= 0 && el < hit - 1f) {
            boss.holdFacing(false);
            // With the hit at 20, the turn rate is 12 until elapsed 16, then 4 until 19, after
            // which facing is held.
            boss.setTurnRate(el < hit - 4f ? 12f : 4f);
            approach(c, 2.4, 0.30);
            // Called after facing was released above, so the hold it sets wins for this tick.
            leadDodge(c, hit - el);
        } else {
            // Draw and feint keep closing in after their marker, while strikes stand still with
            // facing held.
            if (clipNow().equals("kunai_draw") || clipNow().equals("kunai_feint")) {
                boss.holdFacing(false);
                approach(c, 3.0, 0.24);
            } else {
                boss.holdFacing(true);
                stay(c);
            }
        }
        if (clipDone()) {
            index++;
            if (index >= combo.size()) return true;
            boss.playClip(combo.get(index));
            boss.holdFacing(false);          // every clip starts with free facing
        }
        return false;
    }

    /**
     * In the last three ticks before a strike lands, turn toward the side the target was read dodging to and hold that facing.
     */
    private void leadDodge(MoveContext c, float ticksToHit) {
        if (c.target == null || ticksToHit > 3) return;
        Integer side = ((ItaruEntity) boss).leadSide.get(c.target.m_20148_());
        if (side == null) return;
        // Adds 22° toward the read side on every tick of the window, so the turns add up before
        // the strike lands.
        boss.m_146922_(boss.m_146908_() + side * 22f);
        ((ItaruEntity) boss).f_20883_ = boss.m_146908_();
        boss.holdFacing(true);
    }

    @Override
    public void onMarker(MoveContext c, String marker) {
        if (!"hit".equals(marker)) return;
        switch (clipNow()) {
            case "kunai_1" -> strikeSector(c, 3.4f, 70f, 16f, 0.3f);
            case "kunai_2" -> strikeSector(c, 3.2f, 60f, 15f, 0.3f);
            case "kunai_3" -> strikeLine(c, 4.4f, 0.9f, 18f, 0.4f);
            case "kunai_4" -> strikeCircle(c, 3.3f, 16f, 0.5f);
            case "kunai_5" -> { strikeSector(c, 3.6f, 90f, 15f, 0.7f); kickShields(c); }
            case "kunai_6" -> strikeLine(c, 4.8f, 1.0f, 20f, 0.5f);
            case "parry" -> strikeSector(c, 3.4f, 80f, 18f, 0.5f);
            default -> {}
        }
        // A swing that read the side the player is on is spent; the next strike reads a fresh one.
        if (combo.size() > 0 && clipNow().startsWith("kunai_") && c.target != null) ((ItaruEntity) boss).leadSide.remove(c.target.m_20148_());
    }

    /** Disables the shields of blocking players within four blocks and in front of the boss. */
    private void kickShields(MoveContext c) {
        for (var p : c.players)
            if (p.m_20270_(boss) < 4.0 && p.m_21254_() && Math.abs(boss.angleTo(p.m_20182_())) < 70f)
                p.m_36384_(true);
    }

    /**
     * Parry: non-projectile damage from someone within 4.5 blocks, taken before the current strike's hit marker, may be negated once
     * per string; a parry clip is then inserted after the current one.
     */
    @Override
    public float onBossHurt(MoveContext c, ServerPlayer attacker, DamageSource source, float amount) {
        // At most one parry per string. Projectile damage is never parried.
        if (parried || source.m_7640_() instanceof Projectile) return amount;   // projectiles pass
        if (attacker.m_20270_(boss) > 4.5) return amount;                     // and the player has to actually be there
        float hit = markerTick("hit");
        // A clip with no hit marker can't be parried.
        if (hit < 0 || elapsed() >= hit - 1f) return amount;                    // only before the strike lands
        // higher parry chance on presets with shorter telegraphs
        float chance = c.preset.telegraph < 1.0 ? 0.7f : 0.5f;
        if (c.random.m_188501_() > chance) return amount;
        parried = true;
        boss.faceToward(attacker.m_20182_(), 180f);
        // the parry clip becomes the current step of the string
        combo.add(index + 1, "parry");
        // Moving onto the inserted parry makes clipNow() report "parry", so its hit marker uses
        // the parry sector. The rest of the interrupted clip is dropped, and the string goes on
        // with the following step.
        index++;
        boss.playClip("parry");
        fx(c, "itaru:parry_spark", boss.m_20182_().m_82520_(0, 1.3, 0));
        // Returning 0 cancels all of the damage.
        return 0f;
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) {
        boss.holdFacing(false);
        // Leaves the turn rate at 9 when the string ends, whatever rate the string last set.
        boss.setTurnRate(9f);
    }

    @Override
    public int recovery(MoveContext c) {
        return 24;
    }
}

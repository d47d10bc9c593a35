package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Answers what a player was just read doing with the clip meant for it: a melee swing up close is parried, otherwise the boss
 * flickers onto him; a dodge left or right gets shurikens thrown to that side; a jump gets a shuriken rain on the landing spot; a
 * ranged shot makes the boss catch arrows for a while; a raised shield is shattered.
 */
public final class ReadCounter extends ItaruMove {

    /**
     * Weight 0 keeps this out of weighted picks, so it only runs when started directly, and only
     * while formOne() holds.
     */
    public ReadCounter(ItaruEntity boss) {
        super(boss, "read_counter", Move.Role.UTILITY, 0);
    }

    @Override public boolean canStart(MoveContext c) { return formOne(); }
    @Override public float weight(MoveContext c) { return 0f; }
    @Override public String clip() { return "read_flash"; }

    private String token;
    private ServerPlayer who;
    private int phase;              // 0 = windup, 1 = answer
    private int phaseStart;

    @Override
    public void start(MoveContext c) {
        // One-slot array used as an out-parameter: takeRead returns the token and fills in the id
        // of the player who was read.
        UUID[] id = new UUID[1];
        token = boss.takeRead(id);
        who = null;
        // If no listed player has that id, who stays null and tick only lets the flash play out.
        for (ServerPlayer p : c.players) if (p.m_20148_().equals(id[0])) who = p;
        phase = 0;
        phaseStart = 0;
        // Turns the boss to face the read player only when one was found; facing is then held for
        // the whole move.
        if (who != null) boss.faceToward(who.m_20182_(), 180f);
        boss.holdFacing(true);
        fx(c, "itaru:read_flash", boss.m_146892_());
        if (TRACE) WannabeBosses.LOGGER.info("[itaru] read: {} on {}", token, who == null ? "-" : who.m_36316_().getName());
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        // With no player, no token or a dead player, the move ends after the 14-tick flash with no
        // answer. This also keeps begin from switching on a null token.
        if (who == null || token == null || !who.m_6084_()) return t >= 14;
        // Ticks since the answer began. If the answer started at t=14, then pt=5 at t=19, so the
        // clip can end the move no sooner than that.
        int pt = t - phaseStart;

        if (phase == 0) {
            if (t < 14) return false;            // the read flash plays first
            phase = 1;
            phaseStart = t;
            begin(c);
            return false;
        }
        // the answer ends once its clip is done
        return pt > 4 && clipDone();
    }

    /** Starts the answer that fits the read token. */
    private void begin(MoveContext c) {
        switch (token) {
            case "melee" -> {
                // Parries only within 5 blocks. Further away a melee read is answered by blinking
                // onto him.
                if (who.m_20270_(boss) < 5f) {
                    boss.faceToward(who.m_20182_(), 180f);
                    boss.playClip("parry");
                } else flickerOnto(c, "flicker_strike");
            }
            // read the dodge, throw into it: he commits to a side, so the answer goes to that side
            case "dodge_l", "dodge_r" -> {
                ((ItaruEntity) boss).leadSide.put(who.m_20148_(), token.equals("dodge_r") ? +1 : -1);
                // The side stored above (+1 right, -1 left) is what the throw marker aims by.
                // ReverseGripCadence also turns by it and removes it after a kunai hit.
                boss.playClip("throw_shuriken");
            }
            // read the jump: the shurikens take him as he lands
            case "jump" -> boss.playClip("throw_shuriken");
            // Arrow catching lasts 160 ticks from now for this player. With now=1000 it runs until
            // 1160.
            case "ranged" -> {
                ((ItaruEntity) boss).catchArrowsUntil.put(who.m_20148_(), c.now + 160);
                boss.playClip("kunai_draw");
            }
            case "shield" -> flickerOnto(c, "kunai_5");
            default -> flickerOnto(c, "flicker_strike");
        }
    }

    /** Blink to a point just behind the player (toward the arena centre if that point is outside) and play the clip. */
    private void flickerOnto(MoveContext c, String clip) {
        Vec3 look = who.m_20252_(1f);
        // Two and a half... 2.4 blocks behind him along his flattened look, so looking up or down
        // doesn't shorten the distance.
        Vec3 behind = who.m_20182_().m_82546_(new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_().m_82490_(2.4));
        // If the spot behind isn't inside the arena with a 1.5 margin, the boss lands 2.4 blocks
        // from him on the arena-centre side instead.
        if (!inside(c, behind, 1.5)) behind = who.m_20182_().m_82549_(c.center().m_82546_(who.m_20182_()).m_82541_().m_82490_(2.4));
        // The first burst must come before flickerTo so it marks the spot being left; the second
        // marks the arrival.
        fx(c, "itaru:crow_burst", boss.m_20182_().m_82520_(0, 1.1, 0));
        boss.flickerTo(behind);
        boss.faceToward(who.m_20182_(), 180f);
        fx(c, "itaru:crow_burst", boss.m_20182_().m_82520_(0, 1.1, 0));
        boss.playClip(clip);
    }

    @Override
    public void onMarker(MoveContext c, String marker) {
        if (who == null) return;
        switch (marker) {
            case "hit" -> {
                // A null clip counts as an empty id, so it takes the ordinary strike.
                String clip = boss.currentClip() == null ? "" : boss.currentClip().id;
                if (clip.equals("kunai_5")) {  // block shatter
                    strikeSector(c, 3.6f, 90f, 14f, 0.8f);
                    // The shield is disabled only if he is still blocking and within 4.5 blocks,
                    // whatever the sector hit.
                    if (who.m_21254_() && who.m_20270_(boss) < 4.5) who.m_36384_(true);  // the block is shattered
                } else
                    strikeSector(c, 3.4f, 80f, 18f, 0.5f);
            }
            case "throw" -> {
                if ("jump".equals(token)) {
                    // Landing spot predicted 14 ticks ahead. The three circles sit at -1.6, 0 and
                    // +1.6 on world x. With radius 1.3 they overlap and cover a strip about 5.8
                    // blocks wide.
                    Vec3 land = lead(c, who, 14);
                    for (int i = -1; i <= 1; i++) {   // the answer to his jump is a rain on where he is about to be
                        Vec3 at = land.m_82520_(i * 1.6, 0, 0);
                        c.arena.hazards.add(c.level, Hazard.circle(at.f_82479_, c.floorY(), at.f_82481_, 1.3f, 1.5f)
                                .timing(c.telegraph(14, 10), 2, 6).damage(boss.hit(10f), "wannaboss:itaru").flags(4).color(0xFFB3121F).style("itaru:shuriken_rain"));
                    }
                } else {
                    // With no stored side the aim is the player himself, since the offset is 0.
                    Integer side = ((ItaruEntity) boss).leadSide.get(who.m_20148_());
                    Vec3 from = boss.m_20182_().m_82520_(0, 1.35, 0);
                    double rr = Math.toRadians(boss.m_146908_());
                    // The boss's right-hand direction from its yaw, the same formula
                    // ShadowShuriken uses.
                    Vec3 right = new Vec3(-Math.cos(rr), 0, -Math.sin(rr));
                    // aim at the side he dodged to
                    Vec3 aim = who.m_20182_().m_82549_(right.m_82490_(side == null ? 0 : side * 2.4)).m_82520_(0, 1.1, 0);
                    // Three shurikens 1.2 blocks apart around the aim point. Each direction is
                    // flattened, so they fly level.
                    for (int i = -1; i <= 1; i++) {
                        Vec3 d = aim.m_82549_(right.m_82490_(i * 1.2)).m_82546_(from);
                        throwHazard(c, "itaru:shuriken", from, new Vec3(d.f_82479_, 0, d.f_82481_).m_82541_(), 1.0, 0.55f, 9f, "wannaboss:itaru", 50, null);
                    }
                }
            }
            default -> {}
        }
    }

    /** The boss catches the arrow and throws a kunai back at the shooter. */
    public static void returnArrow(ItaruEntity boss, ServerPlayer shooter) {
        // Does nothing, not even the clip, off the server or without an arena.
        if (!(boss.m_9236_() instanceof ServerLevel sl) || boss.arena() == null) return;
        CoreFx.play(sl, "itaru:arrow_catch", boss.m_20182_().m_82520_(0, 1.3, 0));
        boss.playClip("parry");
        MoveContext c = boss.moveContext();
        // By this point the catch effect and parry clip have already played, even if no kunai
        // follows.
        if (c.arena == null) return;
        Vec3 from = boss.m_20182_().m_82520_(0, 1.35, 0);
        Vec3 d = shooter.m_20182_().m_82520_(0, 1.1, 0).m_82546_(from);
        // The kunai drifts 1.2 per tick and lives long enough to reach the shooter plus 4 ticks.
        // At 12 blocks that is 10+4=14 ticks, and never less than 1.
        int ticks = Math.max(1, (int) (d.m_82553_() / 1.2) + 4);
        Vec3 dir = d.m_82541_();
        c.arena.hazards.add(sl, Hazard.sphere(from.f_82479_, from.f_82480_, from.f_82481_, 0.5f)
                .drift((float) (dir.f_82479_ * 1.2), (float) (dir.f_82480_ * 1.2), (float) (dir.f_82481_ * 1.2))
                .timing(3, ticks, 0).damage(boss.hit(12f), "wannaboss:itaru").flags(4).style("itaru:kunai"));
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) {
        boss.holdFacing(false);
    }

    @Override
    public int recovery(MoveContext c) {
        return 18;
    }

    /**
     * Read once when the class loads. Any value of the property turns the trace log on.
     */
    static final boolean TRACE = System.getProperty("wannaboss.capture") != null;
}

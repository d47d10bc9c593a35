/*
 * Defines a boss move that raises a ring of orbiting star nodes and links them with damaging
 * threads. start clears the move's reference, the "nodes" marker builds a Lattice and hands it to
 * the boss as a mechanic, and the "ignite" marker lights its threads, while the move itself only
 * holds position until its clip ends. The Lattice then lives on by itself: each node's Mind moves
 * it along pos every tick, a broken node cuts its own threads, tick decides when the ring expires,
 * and end removes whatever threads and nodes remain.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Constellation Lattice (Verse): star nodes appear in a ring around the arena centre, then threads ignite between them and the ring starts to
 * turn, damaging anyone caught by a thread. Breaking a node cuts every thread attached to it. Weighted up against ranged or kiting targets.
 *
 * <p>Only one lattice can be alive at a time.
 */
public final class ConstellationLattice extends NyxMove {

    public ConstellationLattice(NyxEntity boss) {
        super(boss, "constellation_lattice", Move.Role.VERSE, 360);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        // The hasMechanic check keeps a new cast from starting while a lattice from an earlier
        // cast is still alive.
        return formOne() && ctx.target != null && !((NyxEntity) boss).hasMechanic(Lattice.class);
    }

    @Override
    public float weight(MoveContext ctx) {
        BehaviorTracker.Profile p = ctx.targetProfile();
        float w = 1.2F;
        // Ranged or kiting targets raise the weight from 1.2 to 2.0.
        if (p != null && (p.isRanged() || p.isKiting())) {
            w += 0.8F;
        }
        return w;
    }

    @Override
    public String clip() {
        return "cast_lattice";
    }

    @Override public void start(MoveContext ctx) {
        // Reset on each cast so the "nodes" marker builds a fresh lattice; an older one stays held
        // by the boss as a mechanic.
        lattice = null;
    }

    @Override public boolean tick(MoveContext ctx, int e) {
        stay(ctx);
        return clipDone();
    }

    @Nullable
    private Lattice lattice;

    @Override public void onMarker(MoveContext ctx, String label) {
        switch (label) {
            case "nodes" -> {
                // Stops a repeated "nodes" marker within one cast from spawning a second ring.
                if (lattice != null) {
                    return;
                }
                lattice = new Lattice(boss, ctx);
                boss.addMechanic(lattice);
            }
            case "ignite" -> {
                // An "ignite" marker that arrives before "nodes" does nothing, since there is no
                // lattice yet.
                if (lattice != null) {
                    lattice.ignite(ctx);
                }
            }
            default -> {
            }
        }
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 24;
    }

    /** The placed lattice. Outlives the move that raised it; a boss can hold one lattice at a time. */
    static final class Lattice implements Mechanic {
        static final int WARN = 18;
        static final int LIVE = 170;
        static final double RADIUS = 14;

        private final NyxEntity boss;
        private final Vec3 centre; // just above the floor: nodes orbit at this height
        private final int n;
        private final float base;
        private final float spin;
        private final NyxHelper[] nodes;
        private final List<int[]> threads = new ArrayList<>(); // {a, b, hazard id}
        private final long created;
        /**
         * -1 means not yet ignited; both pos and tick branch on it.
         */
        private long ignitedAt = -1;
        /**
         * Replaced on every tick so that cut, which runs from a node's break callback, works with
         * the latest context.
         */
        private MoveContext ctx;

        Lattice(NyxEntity boss, MoveContext ctx) {
            this.boss = boss;
            this.ctx = ctx;
            this.n = ctx.scaled(5, 1.0F, 7);
            this.centre = new Vec3(ctx.center().f_82479_, ctx.floorY() + 1.1, ctx.center().f_82481_);
            this.base = ctx.random.m_188501_() * 360F;
            this.spin = (ctx.random.m_188499_() ? 1 : -1) * 0.5F;
            this.created = ctx.now;
            this.nodes = new NyxHelper[n];
            for (int i = 0; i < n; i++) {
                final int idx = i;
                // Each Mind captures its node's index: on tick it places the node at pos(idx,
                // now), and on break it clears that slot and cuts the node's threads.
                nodes[i] = NyxHelper.spawn(boss, NyxHelper.Kind.LATTICE_NODE, pos(i, ctx.now), 0F, new NyxHelper.Mind() {
                    public boolean tick(NyxHelper node) {
                        Vec3 p = pos(idx, node.m_9236_().m_46467_());
                        node.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
                        return true;
                    }

                    public void onBroken(NyxHelper node, @Nullable ServerPlayer by) {
                        nodes[idx] = null;
                        cut(idx);
                    }
                });
            }
        }

        Vec3 pos(int i, long now) {
            // The ring starts turning only once the threads have finished their warning
            double t = ignitedAt < 0 ? 0 : Math.max(0, now - ignitedAt - WARN);
            double a = Math.toRadians(base + i * 360.0 / n + spin * t);
            // The 13-tick phase offset per node keeps the nodes from bobbing in step; the bob is
            // at most 0.15 blocks up or down.
            double bob = Math.sin((now + i * 13) * 0.08) * 0.15;
            return centre.m_82520_(-Math.sin(a) * RADIUS, bob, Math.cos(a) * RADIUS);
        }

        void ignite(MoveContext ctx) {
            if (ignitedAt >= 0) {
                return;
            }
            ignitedAt = ctx.now;
            for (int i = 0; i < n; i++) {
                // Example: with five nodes the threads are 0-2, 1-3, 2-4, 3-0 and 4-1, a
                // five-pointed star.
                int j = (i + 2) % n; // step 2 skips a neighbour, so every node is in two threads
                // A node broken before ignition leaves both of its threads unlit.
                if (nodes[i] == null || nodes[j] == null) {
                    continue;
                }
                Vec3 a = nodes[i].m_20182_();
                Vec3 b = nodes[j].m_20182_();
                int id = ctx.arena.hazards.add(ctx.level, Hazard
                        .tether(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_, 0.5F)
                        .anchor(nodes[i].m_19879_()).anchor2(nodes[j].m_19879_())
                        .timing(WARN, LIVE, 6)
                        .damage(boss.hit(12), "wannaboss:nyx_void").interval(12)
                        .style("nyx:thread").color(0xFFA9B4FF));
                // The stored pair lets cut find a node's threads; cut sets the id to -1 once
                // removed, so end and later cuts skip it.
                threads.add(new int[] {i, j, id});
            }
        }

        private void cut(int node) {
            // remove every live thread attached to the broken node
            for (int[] th : threads) {
                if ((th[0] == node || th[1] == node) && th[2] >= 0) {
                    ctx.arena.hazards.remove(ctx.level, th[2]);
                    th[2] = -1;
                }
            }
        }

        public boolean tick(MoveContext ctx) {
            this.ctx = ctx;
            if (ignitedAt < 0) {
                // Example: a lattice never ignited ends 80 ticks (18 + 62) after it was made.
                return ctx.now - created > WARN + 62; // never ignited: expire after a while
            }
            boolean any = false;
            for (NyxHelper node : nodes) {
                if (node != null && !node.m_213877_()) {
                    any = true;
                }
            }
            // Once ignited, it ends when every node is gone or 188 ticks (18 + 170) after
            // ignition, whichever comes first.
            return !any || ctx.now - ignitedAt > WARN + LIVE;
        }

        public void end(MoveContext ctx, boolean interrupted) {
            for (int[] th : threads) {
                if (th[2] >= 0) {
                    // Only threads still live are removed; cut ones already carry -1.
                    ctx.arena.hazards.remove(ctx.level, th[2]);
                }
            }
            for (NyxHelper node : nodes) {
                if (node != null && !node.m_213877_()) {
                    node.dissolve();
                }
            }
        }
    }
}

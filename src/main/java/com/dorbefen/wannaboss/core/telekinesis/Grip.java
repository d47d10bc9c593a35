package com.dorbefen.wannaboss.core.telekinesis;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.net.CoreNetwork;
import com.dorbefen.wannaboss.core.realm.SafeGround;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.core.telekinesis.net.GripPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Holds a player in the air on an invisible carrier entity.
 *
 * <p>While held, the player is lifted, crushed in bounded steps and may struggle
 * free inside the timed pulse windows. Attacks, item, block and entity use, and
 * dismounting are cancelled; incoming damage is cancelled except for the grip's
 * own crush and sources that bypass invulnerability.</p>
 *
 * <p>Every ending throws the player down to a standable landing. Death, logout,
 * dimension change, a removed carrier and the arena leaving its sealed run all
 * end the grip.</p>
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class Grip {
  /** Upper bound for {@link Spec#maxTicks}. */
  public static final int HARD_CAP = 100;

  /** Why a grip ended. */
  public enum End { TIMEOUT, STRUGGLE, BROKEN, RELEASED, DEATH, LOGOUT, RESET }

  /**
   * The shape of one seizure. Mutable: {@link #start} clamps it in place.
   */
  public static final class Spec {
    /** Ticks to reach full height. */
    public int liftTicks = 12;
    /** Final lift, in blocks. */
    public double liftHeight = 2.5;
    /** Ticks after which the grip times out. */
    public int maxTicks = 70;
    /** Crush tick interval after the lift. */
    public int crushEvery = 10;
    /** Damage per crush, as a fraction of max health. */
    public float crushFraction = 0.045f;
    /** Total damage this grip may ever deal, as a fraction of max health. */
    public float totalCapFraction = 0.35f;
    /** Ticks since the start at which a struggle window opens. */
    public int[] pulses = {22, 40, 56};
    /** Ticks after each pulse in which a struggle breaks the grip. */
    public int window = 8;
    /** Extra ticks accepted on either side of each window. */
    public int grace = 2;
    /** Ticks for the throw down once ended. */
    public int throwTicks = 10;
    /** Peak height of the throw's arc. */
    public double throwArc = 1.6;
    /** Tick at which the grip releases on its own; -1 = never. */
    public int autoReleaseAt = -1;
    /** Damage type of the crush. */
    public ResourceKey<DamageType> damage = CoreDamage.ARENA_RECALL;
  }

  /**
   * Hooks for the grip owner. Exceptions thrown from landing, onCrush and onEnd are caught and
   * logged, so a hook can't stop a grip from ending.
   */
  public interface Listener {
    /** Called after a crush step dealt damage. */
    default void onCrush(ServerPlayer p, Hold h, float dealt) {
    }
    /**
     * Preferred landing for the held player. {@code null}, or a spot that isn't
     * standable or reachable, falls back to the origin or nearby ground.
     */
    @Nullable
    default Vec3 landing(ServerPlayer p, Hold h, End why) {
      return null;
    }
    default void onEnd(@Nullable ServerPlayer p, Hold h, End why) {
    }
  }

  /** One open grip. */
  public static final class Hold {
    public final UUID player;
    public final String arenaId;
    public final UUID runId;
    public final int sourceId;
    public final long start;
    public final Spec spec;
    public final Vec3 origin;
    public final Listener listener;
    final HoldEntity carrier;

    /**
     * Running crush total, compared against totalCapFraction of max health.
     */
    float dealt;
    boolean ending;
    End endReason;
    long endStart;
    Vec3 throwFrom;
    Vec3 throwTo;
    /**
     * Game time before which struggles are ignored. It starts at 0, so the first press is never
     * locked out.
     */
    long lockoutUntil;
    int nextPulse;

    Hold(UUID player, String arenaId, UUID runId, int sourceId, long start, Spec spec, Vec3 origin,
         Listener listener, HoldEntity carrier) {
      this.player = player;
      this.arenaId = arenaId;
      this.runId = runId;
      this.sourceId = sourceId;
      this.start = start;
      this.spec = spec;
      this.origin = origin;
      this.listener = listener;
      this.carrier = carrier;
    }

    public int elapsed(long now) {
      return (int) (now - start);
    }

    public float dealt() {
      return dealt;
    }

    public boolean ending() {
      return ending;
    }

    public Entity carrier() {
      return carrier;
    }
  }

  /**
   * Keyed by player UUID, so a player has at most one hold; start refuses a second one. Loops over
   * this map work on a copy because finish removes entries.
   */
  private static final Map<UUID, Hold> ACTIVE = new HashMap<>();
  /** True while the grip's own crush is being applied, so it isn't blocked. */
  private static boolean applying;

  private Grip() {
  }

  public static boolean held(UUID player) {
    return ACTIVE.containsKey(player);
  }

  @Nullable
  public static Hold get(UUID player) {
    return ACTIVE.get(player);
  }

  public static int count(String arenaId) {
    int n = 0;
    for (Hold h : ACTIVE.values()) if (h.arenaId.equals(arenaId)) n++;
    return n;
  }

  /**
   * Take hold. Returns the hold, or {@code null} when the player can't be
   * grabbed or the carrier can't be created or mounted.
   */
  @Nullable
  public static Hold start(ServerPlayer p, ArenaInstance arena, Entity source,
                           EntityType<? extends HoldEntity> carrierType,
                           Spec spec, Listener listener) {
    // The ACTIVE check keeps a second grip from replacing the first.
    if (!p.m_6084_() || p.m_5833_() || p.m_20159_() || ACTIVE.containsKey(p.m_20148_())) return null;
    // Players inside a scripted sequence can't be grabbed.
    if (PlayerSequences.in(p)) return null;
    ServerLevel level = p.m_284548_();
    HoldEntity carrier = carrierType.m_20615_(level);
    if (carrier == null) return null;
    // The carrier is placed on the player, with the player's yaw, before it is spawned, so
    // mounting doesn't move the player.
    carrier.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
    carrier.bindArena(arena.id, arena.runId());
    level.m_7967_(carrier);

    // Interrupt item use and elytra flight before seating the player.
    p.m_5810_();
    if (p.m_21255_()) p.m_36321_();
    // If seating fails, the carrier is discarded at once rather than left unridden.
    if (!p.m_7998_(carrier, true)) {
      carrier.m_146870_();
      return null;
    }

    // This clamps the caller's spec object, so a reused Spec keeps the clamped values. pulses,
    // crushEvery, crushFraction and autoReleaseAt pass through unclamped.
    Spec s = clamp(spec);
    long now = level.m_46467_();
    Hold h = new Hold(p.m_20148_(), arena.id, arena.runId(), source.m_19879_(), now, s, p.m_20182_(),
        listener, carrier);
    ACTIVE.put(p.m_20148_(), h);
    // The client gets the clamped maxTicks and window, so its timing matches the server's.
    CoreNetwork.send(p, GripPacket.start(source.m_19879_(), now, s.maxTicks, s.pulses, s.window));
    return h;
  }

  /** Clamps the spec's numbers to safe bounds, in place. */
  private static Spec clamp(Spec in) {
    // maxTicks comes first because the liftTicks bound depends on it. For example, maxTicks 300
    // becomes 100, and liftTicks is then at most 50.
    in.maxTicks = Math.max(10, Math.min(HARD_CAP, in.maxTicks));
    in.liftTicks = Math.max(1, Math.min(in.maxTicks / 2, in.liftTicks));
    in.liftHeight = Math.max(0, Math.min(4.0, in.liftHeight));
    in.totalCapFraction = Math.max(0, Math.min(0.5f, in.totalCapFraction));
    in.window = Math.max(4, Math.min(16, in.window));
    in.grace = Math.max(0, Math.min(4, in.grace));
    in.throwTicks = Math.max(1, Math.min(20, in.throwTicks));
    return in;
  }

  /** Starts the throw down with the given reason; ends at once if the player is offline. */
  public static void release(UUID player, End why) {
    Hold h = ACTIVE.get(player);
    // A hold that is already ending ignores further releases, so the first reason wins.
    if (h == null || h.ending) return;
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    ServerPlayer p = server == null ? null : server.m_6846_().m_11259_(player);
    // An offline player skips the throw and ends as LOGOUT whatever the reason given.
    if (p == null) {
      finish(null, h, End.LOGOUT);
      return;
    }
    beginEnd(p, h, why);
  }

  public static void breakHold(UUID player) {
    release(player, End.BROKEN);
  }

  public static void endAllIn(String arenaId) {
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    // Reset ends holds immediately, with no throw, including holds already mid-throw.
    for (Hold h : new ArrayList<>(ACTIVE.values())) {
      if (!h.arenaId.equals(arenaId)) continue;
      ServerPlayer p = server == null ? null : server.m_6846_().m_11259_(h.player);
      finish(p, h, End.RESET);
    }
  }

  /**
   * The Struggle. Inside a pulse window it breaks the grip; outside one it opens
   * a short lockout, so mashing never lands.
   */
  public static void struggle(ServerPlayer p) {
    Hold h = ACTIVE.get(p.m_20148_());
    if (h == null || h.ending) return;
    long now = p.m_284548_().m_46467_();
    if (now < h.lockoutUntil) return; // presses during the lockout are ignored
    int t = h.elapsed(now);
    for (int pulse : h.spec.pulses) {
      // Bounds are inclusive. With pulse 22, window 8 and grace 2, presses on ticks 20 to 32 break
      // free.
      if (t < pulse - h.spec.grace || t > pulse + h.spec.window + h.spec.grace) continue;
      beginEnd(p, h, End.STRUGGLE);
      return;
    }
    // A miss blocks further presses for the next 6 ticks.
    h.lockoutUntil = now + 6;
    CoreNetwork.send(p, GripPacket.miss(now));
  }

  private static void beginEnd(ServerPlayer p, Hold h, End why) {
    h.ending = true;
    h.endReason = why;
    h.endStart = p.m_284548_().m_46467_();
    h.throwFrom = h.carrier.m_20182_();
    h.throwTo = safeLanding(p, h, why);
    // The landing is also handed to the carrier, so any dismount path sets the rider down there.
    h.carrier.setLanding(h.throwTo); // dismount location for the rider
    CoreNetwork.send(p, GripPacket.stop(why.ordinal()));
  }

  /**
   * Landing by priority: the listener's answer if standable and reachable, then
   * the origin, then the nearest standable spot, then the arena centre.
   */
  private static Vec3 safeLanding(ServerPlayer p, Hold h, End why) {
    ServerLevel level = p.m_284548_();
    Vec3 want = null;
    try {
      want = h.listener.landing(p, h, why);
    } catch (RuntimeException e) {
      WannabeBosses.LOGGER.error("Grip landing hook failed", e);
    }
    // The listener's spot also needs a clear straight line from the carrier's current, lifted
    // position.
    if (want != null && SafeGround.standable(level, BlockPos.m_274446_(want)) && clearPath(level, h.carrier.m_20182_(), want))
      return want;
    if (SafeGround.standable(level, BlockPos.m_274446_(h.origin))) return h.origin;
    Vec3 near = SafeGround.nearest(level, h.origin, 10, 4, 6, b -> true);
    if (near != null) return near;
    ArenaInstance a = ArenaManager.get(level).byId(h.arenaId);
    // Without an arena the origin is returned even though it failed the standable check.
    return a != null ? a.def.centerVec() : h.origin;
  }

  /**
   * Whether the straight line between the points is free of colliding blocks at
   * body height, sampled every half block.
   */
  private static boolean clearPath(ServerLevel level, Vec3 from, Vec3 to) {
    Vec3 d = to.m_82546_(from);
    // Over 3 blocks there are 6 steps, sampling i = 1 to 5. Both endpoints are skipped.
    int steps = (int) Math.ceil(d.m_82553_() * 2.0);
    for (int i = 1; i < steps; i++) {
      Vec3 p = from.m_82549_(d.m_82490_((double) i / steps)).m_82520_(0, 0.9, 0);
      BlockPos b = BlockPos.m_274446_(p);
      if (!level.m_8055_(b).m_60812_(level, b).m_83281_()) return false;
    }
    return true;
  }

  private static void finish(@Nullable ServerPlayer p, Hold h, End why) {
    ACTIVE.remove(h.player);
    // throwTo is null when the grip ends without a throw (logout, death, reset), so the player
    // lands at the origin.
    // A player already in another level (a dimension change) is set down where they now are.
    Vec3 land = p != null && p.m_9236_() != h.carrier.m_9236_() ? p.m_20182_()
        : h.throwTo != null ? h.throwTo : h.origin;
    // Unlock must come before the dismount below, or onMount would cancel it for a locked carrier.
    h.carrier.unlock(land);
    if (p != null) {
      // Dismount explicitly so the player doesn't stay seated until the carrier ages out.
      if (p.m_20202_() == h.carrier) p.m_8127_();
      if (p.m_6084_() && p.m_9236_() == h.carrier.m_9236_()) {
        // The teleport pins the exact landing after the dismount. Zeroing velocity and fall
        // distance keeps the throw from causing fall damage.
        p.m_6021_(land.f_82479_, land.f_82480_, land.f_82481_);
        p.m_20256_(Vec3.f_82478_);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        // Brief invulnerability after landing.
        p.f_19802_ = Math.max(p.f_19802_, 10);
      }
      CoreNetwork.send(p, GripPacket.stop(why.ordinal()));
    }
    h.carrier.m_146870_();
    try {
      h.listener.onEnd(p, h, why);
    } catch (RuntimeException e) {
      WannabeBosses.LOGGER.error("Grip end hook failed", e);
    }
  }

  // ---- tick: lift, crush, caps, departures ------------------

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    // Holds advance once per server tick, in the END phase only.
    if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server == null) return;

    for (Hold h : new ArrayList<>(ACTIVE.values())) {
      ServerPlayer p = server.m_6846_().m_11259_(h.player);
      if (p == null) {
        finish(null, h, End.LOGOUT);
        continue;
      }
      if (!p.m_6084_()) {
        finish(p, h, End.DEATH);
        continue;
      }
      ServerLevel level = p.m_284548_();
      ArenaInstance a = ArenaManager.get(level).byId(h.arenaId);
      // Arena gone or unsealed, another run, carrier removed or in another level: drop the grip.
      if (a == null || !a.state().sealed() || !a.runId().equals(h.runId) || h.carrier.m_213877_()
          || p.m_9236_() != h.carrier.m_9236_()) {
        finish(p, h, End.RESET);
        continue;
      }
      long now = level.m_46467_();
      int t = h.elapsed(now);

      if (h.ending) {
        int dt = (int) (now - h.endStart);
        int n = h.spec.throwTicks;
        // dt + 1 makes the throw last exactly throwTicks ticks. With 10, k runs 0.1 to 1.0 and
        // finish happens at dt = 9. The smoothstep eases the move, and the sine arc peaks at
        // throwArc halfway through.
        double k = Math.min(1.0, (dt + 1) / (double) n);
        double ease = k * k * (3 - 2 * k);
        Vec3 pos = h.throwFrom.m_165921_(h.throwTo, ease).m_82520_(0, Math.sin(Math.PI * k) * h.spec.throwArc, 0);
        h.carrier.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        if (dt + 1 >= n) finish(p, h, h.endReason);
        continue;
      }

      // Lift: ease up to full height with a slight bob.
      double lk = Math.min(1.0, t / (double) h.spec.liftTicks);
      // Ease-out lift. The bob is scaled by lk, so it is zero at the start and full once lifted.
      double le = 1 - (1 - lk) * (1 - lk);
      Vec3 at = h.origin.m_82520_(0, h.spec.liftHeight * le + Math.sin(t * 0.35) * 0.04 * lk, 0);
      h.carrier.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);

      // Crush, bounded by the interval, the fraction, the total cap and a
      // floor of two health left.
      if (t > h.spec.liftTicks && t % h.spec.crushEvery == 0) {
        float max = p.m_21233_();
        float want = max * h.spec.crushFraction;
        float room = max * h.spec.totalCapFraction - h.dealt;
        // At 20 max health the defaults give 0.9 per crush and 7.0 total. At 2.5 health only 0.5
        // is dealt. Amounts of 0.05 or less are skipped.
        float amount = Math.min(want, Math.min(room, p.m_21223_() - 2.0f));
        if (amount > 0.05f) {
          applying = true;
          try {
            // The invulnerability timer is cleared so an earlier hit can't swallow the crush. The
            // applying flag lets it past onAttacked, and finally clears the flag even if the
            // damage call throws.
            p.f_19802_ = 0;
            p.m_6469_(CoreDamage.source(level, h.spec.damage), amount);
          } finally {
            applying = false;
          }
          // The total counts the amount requested, not whatever the player's health actually lost.
          h.dealt += amount;
          try {
            h.listener.onCrush(p, h, amount);
          } catch (RuntimeException e) {
            WannabeBosses.LOGGER.error("Grip crush hook failed", e);
          }
        }
      }

      // Auto-release is checked before timeout, so on the same tick it wins as RELEASED. A value
      // of 0 or below disables it.
      if (h.spec.autoReleaseAt > 0 && t >= h.spec.autoReleaseAt) {
        beginEnd(p, h, End.RELEASED);
        continue;
      }
      if (t >= h.spec.maxTicks) beginEnd(p, h, End.TIMEOUT);
    }
  }

  // ---- enforcement: total while held ---------------------------------

  /**
   * Held players take no damage except the grip's own crush and sources that
   * bypass invulnerability.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onAttacked(LivingAttackEvent event) {
    if (applying || !(event.getEntity() instanceof ServerPlayer p) || !held(p.m_20148_())) return;
    if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
    event.setCanceled(true);
  }

  /** A locked carrier can't be dismounted. */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onMount(EntityMountEvent event) {
    // Only the server cancels dismounts.
    if (event.getLevel().m_5776_()) return;
    if (event.isDismounting() && event.getEntityBeingMounted() instanceof HoldEntity h && h.locked())
      event.setCanceled(true);
  }

  /** Held players can't attack or use items, blocks or entities. */
  @SubscribeEvent
  public static void onAttack(AttackEntityEvent event) {
    if (event.getEntity() instanceof ServerPlayer && held(event.getEntity().m_20148_())) event.setCanceled(true);
  }

  @SubscribeEvent
  public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
    if (event.getEntity() instanceof ServerPlayer && held(event.getEntity().m_20148_())) event.setCanceled(true);
  }

  @SubscribeEvent
  public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
    if (event.getEntity() instanceof ServerPlayer && held(event.getEntity().m_20148_())) event.setCanceled(true);
  }

  @SubscribeEvent
  public static void onUseEntity(PlayerInteractEvent.EntityInteract event) {
    if (event.getEntity() instanceof ServerPlayer && held(event.getEntity().m_20148_())) event.setCanceled(true);
  }

  @SubscribeEvent
  public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    Hold h = ACTIVE.get(event.getEntity().m_20148_());
    // A logout finishes the hold here and now, without a throw.
    if (h != null && event.getEntity() instanceof ServerPlayer p) finish(p, h, End.LOGOUT);
  }

  @SubscribeEvent
  public static void onServerStopped(ServerStoppedEvent event) {
    // Grips don't outlive the server.
    ACTIVE.clear();
  }

  @SubscribeEvent
  public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    Hold h = ACTIVE.get(event.getEntity().m_20148_());
    if (h != null && event.getEntity() instanceof ServerPlayer p) finish(p, h, End.RESET);
  }
}

package com.dorbefen.wannaboss.core.telekinesis;

import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The invisible vehicle a {@link Grip} seats the held player on.
 *
 * <p>It has no physics, gravity or collision and stores no data. It is bound to
 * an arena run and discards itself once that run is no longer sealed, when it
 * has no rider, or after {@link #MAX_AGE} ticks.</p>
 */
public class HoldEntity extends Entity implements ArenaBound {
  /** Hard lifetime in ticks. */
  public static final int MAX_AGE = 240;

  /**
   * An empty arenaId means unbound. The arena check is skipped, leaving only the age and rider
   * checks.
   */
  private String arenaId = "";
  private UUID runId = new UUID(0, 0);

  /** While locked, the rider can't dismount. */
  private boolean locked = true;
  /** Where the rider is placed on dismount. */
  @Nullable
  private Vec3 landing;
  public HoldEntity(EntityType<? extends HoldEntity> type, Level level) {
    super(type, level);
    this.f_19794_ = true;
    this.m_6842_(true);
    this.m_20242_(true);
  }

  @Override
  protected void m_8097_() {
  }

  public boolean locked() {
    return locked;
  }

  public void unlock(@Nullable Vec3 landing) {
    this.locked = false;
    this.landing = landing;
  }

  public void setLanding(@Nullable Vec3 landing) {
    this.landing = landing;
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    if (!(m_9236_() instanceof ServerLevel level)) return;
    boolean stale = false;
    // The arena is looked up every 10 ticks only, so a carrier can outlive its run by up to 9
    // ticks.
    if (!arenaId.isEmpty() && f_19797_ % 10 == 0) {
      ArenaInstance a = ArenaManager.get(level).byId(arenaId);
      stale = a == null || !a.state().sealed() || !a.runId().equals(runId);
    }
    // Too old, run over, or no rider left.
    if (f_19797_ > MAX_AGE || stale || (f_19797_ > 2 && m_20197_().isEmpty())) {
      // Unlock with the stored landing so the rider is set down there.
      unlock(landing);
      m_20153_();
      m_146870_();
    }
  }

  @Override
  protected void m_19956_(Entity passenger, MoveFunction move) {
    // The rider sits exactly on the carrier's position. With a ride offset of 0, the carrier's
    // position is the rider's.
    move.m_20372_(passenger, m_20185_(), m_20186_(), m_20189_());
  }

  @Override
  public double m_6048_() {
    return 0;
  }

  /** The rider doesn't sit. */
  public boolean shouldRiderSit() {
    return false;
  }

  /** Dismounts at the landing handed over by the grip, if any. */
  @Override
  public Vec3 m_7688_(LivingEntity passenger) {
    // Falls back to the default dismount spot when no landing has been set.
    return landing != null ? landing : super.m_7688_(passenger);
  }

  @Override
  public boolean m_6087_() {
    return false;
  }

  @Override
  public boolean m_6094_() {
    return false;
  }

  @Override
  public boolean m_5829_() {
    return false;
  }

  @Override
  public boolean m_6097_() {
    return false;
  }

  @Override
  public boolean m_142391_() {
    return false;
  }

  @Override
  public boolean m_5825_() {
    return true;
  }

  @Override
  public boolean m_6000_(double x, double y, double z) {
    return false;
  }

  @Override
  public String arenaId() {
    return arenaId;
  }

  @Override
  public UUID runId() {
    return runId;
  }

  @Override
  public void bindArena(String arenaId, UUID runId) {
    this.arenaId = arenaId;
    this.runId = runId;
  }

  @Override
  public void discardFromArena() {
    // Same order as the tick teardown: unlock, eject, then discard.
    unlock(landing);
    m_20153_();
    m_146870_();
  }

  /**
   * Nothing is read or written, so a carrier loaded from disk starts unbound, locked and with no
   * landing.
   */
  @Override
  protected void m_7378_(CompoundTag tag) {
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
  }

  @Override
  public Packet<ClientGamePacketListener> m_5654_() {
    return new ClientboundAddEntityPacket(this);
  }
}

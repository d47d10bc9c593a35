package com.dorbefen.wannaboss.core.altar;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared base for the animated altars: a four-stage ritual machine
 * (Dormant → Resonating → Activating → Open) driven by synced state.
 *
 * Each client tick {@link #animateClient()} eases the drivers toward a per-state target tuple
 * {@code (rotSpeed, glow, align, open)}, so a state change ramps the animation up or down rather than
 * snapping it. The ring rotations are integrated off the live rate so a change in speed glides as well.
 */
public abstract class AnimatedAltarBlockEntity extends BlockEntity {

    /** The four altar phases. */
    public enum State { DORMANT, RESONATING, ACTIVATING, OPEN }

    protected State state = State.DORMANT;
    protected long stateSince;

    /** Eased animation drivers (client). {@code ringSpeed} is the live ring turn-rate (degrees/tick). */
    public float ringSpeed = 0.20f, glow = 0.20f, align = 0f, open = 0f;
    public float prevGlow = 0.20f, prevAlign = 0f, prevOpen = 0f;
    /** Per-ring accumulated rotation in degrees, wrapped to 360. */
    public final float[] ringAngle = new float[4], prevRingAngle = new float[4];

    /** Client game-tick counter. */
    public long clientTicks;

    protected AnimatedAltarBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    public State state() { return state; }
    public long stateSince() { return stateSince; }

    /**
     * Sets the ritual stage. Marks the block entity dirty and, on the server, sends a block update so
     * clients receive the new stage and ramp toward it via {@link #animateClient()}.
     */
    public void setState(State s, long now) {
        // Setting the current stage again does nothing, so stateSince keeps its first stamp and no
        // extra block update goes out.
        if (s == this.state) return;
        this.state = s;
        this.stateSince = now;
        m_6596_();
        // The update is skipped while no level is attached, and on the client side.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Per-state {@code (rotSpeed, glow, align, open)} targets the client eases the altar toward:
     * Dormant = inert, Resonating = spinning up, Activating = charged, Open = fully opened.
     */
    protected float[] targets(State s) {
        return switch (s) {
            case DORMANT -> new float[]{0.35f, 0.22f, 0f, 0f};
            case RESONATING -> new float[]{2.4f, 0.65f, 0.55f, 0f};
            case ACTIVATING -> new float[]{6.5f, 1.0f, 1.0f, 0.85f};
            case OPEN -> new float[]{1.2f, 0.85f, 1.0f, 1.0f};
        };
    }

    /** Client helper: ease toward the current state's targets and step the rotations one game tick. */
    public void animateClient() {
        clientTicks++;
        float[] t = targets(state);
        // The previous values are captured before easing so the lerp helpers blend last tick into
        // this tick.
        prevGlow = glow; prevAlign = align; prevOpen = open;
        // Each tick closes a fixed fraction of the gap. Example: ringSpeed 0.35 toward
        // ACTIVATING's 6.5 gains (6.5 − 0.35) × 0.06 ≈ 0.37 on the first tick.
        ringSpeed += (t[0] - ringSpeed) * 0.06f;
        glow      += (t[1] - glow)      * 0.08f;
        align     += (t[2] - align)     * 0.05f;
        open      += (t[3] - open)      * 0.07f;
        for (int i = 0; i < ringAngle.length; i++) {
            prevRingAngle[i] = ringAngle[i];
            // Alternate direction and vary speed per ring.
            float ratio = ((i % 2 == 0) ? 1.0f : -0.72f) * (1f + i * 0.23f);
            // Java's % keeps the dividend's sign, so counter-rotating rings stay in (−360, 0].
            // lerpRing absorbs the jump at the wrap.
            ringAngle[i] = (ringAngle[i] + ringSpeed * ratio) % 360f;
        }
    }

    public float lerpGlow(float p) { return prevGlow + (glow - prevGlow) * p; }
    public float lerpAlign(float p) { return prevAlign + (align - prevAlign) * p; }
    public float lerpOpen(float p) { return prevOpen + (open - prevOpen) * p; }
    /** Interpolated ring rotation, wrap-safe (never spins backward on the 360 boundary). */
    public float lerpRing(int i, float p) {
        float prev = prevRingAngle[i], cur = ringAngle[i];
        // This takes the shortest arc. Example: prev 358, cur 1 gives d = −357, corrected to +3.
        // It holds while one tick turns less than 180°; with these targets the fastest ring turns
        // about 6.5 × 1.69 ≈ 11°.
        float d = cur - prev;
        if (d > 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return prev + d * p;
    }

    /** Extra subclass-specific synced fields to persist/broadcast alongside the state. */
    protected void writeSynced(CompoundTag tag) { /* override */ }
    protected void readSynced(CompoundTag tag) { /* override */ }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("AltarState", state.name());
        tag.m_128356_("AltarSince", stateSince);
        writeSynced(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // An unrecognised stage name falls back to DORMANT instead of failing the load.
        try { state = State.valueOf(tag.m_128461_("AltarState")); }
        catch (IllegalArgumentException e) { state = State.DORMANT; }
        stateSince = tag.m_128454_("AltarSince");
        readSynced(tag);
    }

    @Override
    public CompoundTag m_5995_() {
        // Only the altar keys are sent, not the superclass data. Keep these keys in step with
        // m_183515_, because both are read back by m_142466_.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("AltarState", state.name());
        tag.m_128356_("AltarSince", stateSince);
        writeSynced(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // The client applies the packet through the same load path. A null tag leaves the current
        // stage unchanged.
        if (tag != null) m_142466_(tag);
    }

    /** Client ticker: advances the altar animation by one game tick. */
    public static <T extends AnimatedAltarBlockEntity> void clientTick(Level level, BlockPos pos, BlockState st, T be) {
        be.animateClient();
    }
}

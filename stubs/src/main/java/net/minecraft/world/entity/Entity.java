// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): an entity: position, motion, box, synched data, riding, NBT.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity {
    /** Source of entity ids. */
    public static final AtomicInteger f_19843_ = new AtomicInteger();

    protected static final int FLAG_ONFIRE = 0, FLAG_SHIFT_KEY_DOWN = 1, FLAG_SPRINTING = 3, FLAG_SWIMMING = 4,
            FLAG_INVISIBLE = 5, FLAG_GLOWING = 6, FLAG_FALL_FLYING = 7;
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Optional<Component>> DATA_CUSTOM_NAME = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.OPTIONAL_COMPONENT);
    private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    protected static final EntityDataAccessor<Pose> DATA_POSE = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.POSE);

    /** Called with a rider and the position it should take. */
    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = f_19843_.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();

    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;

    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19864_;
    public boolean f_19812_;
    public boolean horizontalCollision, verticalCollision;
    protected boolean onGround;
    public float f_19789_;
    public float maxUpStep;
    public int f_19797_;
    public int f_19802_;
    private int remainingFireTicks = -1;
    private boolean invulnerable;
    private boolean firstTick = true;

    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(DATA_SHARED_FLAGS_ID, (byte) 0);
        this.f_19804_.m_135372_(DATA_CUSTOM_NAME, Optional.empty());
        this.f_19804_.m_135372_(DATA_CUSTOM_NAME_VISIBLE, false);
        this.f_19804_.m_135372_(DATA_SILENT, false);
        this.f_19804_.m_135372_(DATA_NO_GRAVITY, false);
        this.f_19804_.m_135372_(DATA_POSE, Pose.STANDING);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = this.getEyeHeight(Pose.STANDING, this.dimensions);
    }

    // ------------------------------------------------------------------ identity

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return f_19804_; }
    public RandomSource m_217043_() { return f_19796_; }
    public boolean m_7306_(Entity other) { return this == other; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public void m_7350_(EntityDataAccessor<?> key) {
        if (DATA_POSE.equals(key)) m_6210_();
    }

    // ------------------------------------------------------------------ names

    public Component m_7755_() {
        Component custom = m_7770_();
        return custom != null ? custom : Component.m_237115_(type.m_20675_());
    }
    public Component m_5446_() { return m_7755_(); }
    @Nullable public Component m_7770_() { return f_19804_.m_135370_(DATA_CUSTOM_NAME).orElse(null); }
    public boolean m_8077_() { return f_19804_.m_135370_(DATA_CUSTOM_NAME).isPresent(); }
    public void m_6593_(@Nullable Component name) { f_19804_.m_135381_(DATA_CUSTOM_NAME, Optional.ofNullable(name)); }
    public boolean isCustomNameVisible() { return f_19804_.m_135370_(DATA_CUSTOM_NAME_VISIBLE); }
    public void m_20340_(boolean visible) { f_19804_.m_135381_(DATA_CUSTOM_NAME_VISIBLE, visible); }
    public boolean isSilent() { return f_19804_.m_135370_(DATA_SILENT); }
    public void setSilent(boolean silent) { f_19804_.m_135381_(DATA_SILENT, silent); }

    /** A player-visible line the entity is sent (players record it; others ignore it). */
    public void m_213846_(Component message) {}

    // ------------------------------------------------------------------ tags and Forge data

    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean isMultipartEntity() { return false; }
    @Nullable public PartEntity<?>[] getParts() { return null; }

    // ------------------------------------------------------------------ position

    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20188_() { return position.f_82480_ + eyeHeight; }
    public float getEyeHeight() { return eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
    public Vec3 m_20299_(float partial) {
        double x = lerp(partial, f_19854_, m_20185_()), y = lerp(partial, f_19855_, m_20186_()) + eyeHeight, z = lerp(partial, f_19856_, m_20189_());
        return new Vec3(x, y, z);
    }
    public Vec3 m_20318_(float partial) {
        return new Vec3(lerp(partial, f_19854_, m_20185_()), lerp(partial, f_19855_, m_20186_()), lerp(partial, f_19856_, m_20189_()));
    }
    public BlockPos m_20183_() { return blockPosition; }
    public int m_146903_() { return blockPosition.m_123341_(); }
    public int m_146907_() { return blockPosition.m_123343_(); }

    /** Sets the position without touching the old position (so movement can be interpolated). */
    public void m_6034_(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(dimensions.makeBoundingBox(x, y, z));
    }

    public void setPosRaw(double x, double y, double z) {
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            int bx = floor(x), by = floor(y), bz = floor(z);
            if (bx != blockPosition.m_123341_() || by != blockPosition.m_123342_() || bz != blockPosition.m_123343_()) {
                blockPosition = new BlockPos(bx, by, bz);
            }
        }
    }

    /** Places the entity (old position too, so nothing is interpolated) and turns it. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setOldPosAndRot(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
        m_6034_(x, y, z);
    }

    /** Places the entity at a position (old position too), keeping its rotation. */
    public void m_6027_(double x, double y, double z) {
        setOldPosAndRot(x, y, z);
        m_6034_(x, y, z);
    }

    private void setOldPosAndRot(double x, double y, double z) {
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
    }

    /** Teleports within the level; riders follow. */
    public void m_6021_(double x, double y, double z) {
        if (level instanceof ServerLevel) {
            m_6027_(x, y, z);
            // Only direct riders are moved here, with a plain position set, while Minecraft moves
            // every rider down the stack and resets their old positions too, so none of them is
            // interpolated across the jump.
            for (Entity p : passengers) positionRider(p);
        }
    }

    // ------------------------------------------------------------------ rotation and look

    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public float getYHeadRot() { return 0f; }
    public void m_5616_(float yHeadRot) {}
    public void m_5618_(float yBodyRot) {}

    public Vec3 m_20154_() { return m_20252_(1.0f); }
    public Vec3 m_20252_(float partial) {
        float x = partial == 1.0f ? xRot : f_19860_ + (xRot - f_19860_) * partial;
        float y = partial == 1.0f ? yRot : f_19859_ + (yRot - f_19859_) * partial;
        return calculateViewVector(x, y);
    }
    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double f = xRot * (Math.PI / 180.0), g = -yRot * (Math.PI / 180.0);
        double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }

    // ------------------------------------------------------------------ motion

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19812_ = true;
    }
    /** Pushes this and another overlapping entity apart. */
    public void push(Entity other) {
        // Only direct riding links are checked here, so a rider and a vehicle further down the
        // same stack still push each other, while Minecraft compares the root vehicles of both and
        // skips any pair in one stack.
        if (sameRide(other)) return;
        if (other.f_19794_ || this.f_19794_) return;
        double dx = other.m_20185_() - m_20185_(), dz = other.m_20189_() - m_20189_();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx /= d;
        dz /= d;
        double f = Math.min(1.0, 1.0 / d);
        dx *= f * 0.05;
        dz *= f * 0.05;
        if (!this.isVehicle() && this.m_6094_()) this.m_5997_(-dx, 0, -dz);
        if (!other.isVehicle() && other.m_6094_()) other.m_5997_(dx, 0, dz);
    }
    private boolean sameRide(Entity other) {
        return other == this || (vehicle != null && vehicle == other.vehicle) || passengers.contains(other) || other.passengers.contains(this);
    }

    public void m_274367_(float step) { maxUpStep = step; }
    public boolean m_20096_() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return f_19804_.m_135370_(DATA_NO_GRAVITY); }
    public void m_20242_(boolean noGravity) { f_19804_.m_135381_(DATA_NO_GRAVITY, noGravity); }
    public void m_183634_() { f_19789_ = 0f; }

    /** Moves by the given amount, stopped by the level's block collision shapes unless noPhysics. */
    public void m_6478_(MoverType type, Vec3 move) {
        if (f_19794_) {
            m_6034_(m_20185_() + move.f_82479_, m_20186_() + move.f_82480_, m_20189_() + move.f_82481_);
            horizontalCollision = verticalCollision = false;
            return;
        }
        // Only block collision boxes are gathered here and the mover type is ignored, while
        // Minecraft's move also collides with hard-collision entities and the world border, and
        // applies stuck-speed and sneak edge checks.
        Vec3 done = collide(move);
        if (done.m_82556_() > 1.0E-7) {
            m_6034_(m_20185_() + done.f_82479_, m_20186_() + done.f_82480_, m_20189_() + done.f_82481_);
        }
        boolean xHit = !same(move.f_82479_, done.f_82479_), zHit = !same(move.f_82481_, done.f_82481_);
        horizontalCollision = xHit || zHit;
        verticalCollision = move.f_82480_ != done.f_82480_;
        onGround = verticalCollision && move.f_82480_ < 0.0;
        checkFallDamage(done.f_82480_, onGround);
        if (horizontalCollision || verticalCollision) {
            Vec3 v = deltaMovement;
            m_20334_(xHit ? 0.0 : v.f_82479_, verticalCollision ? 0.0 : v.f_82480_, zHit ? 0.0 : v.f_82481_);
        }
    }

    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            if (f_19789_ > 0.0f) {
                // Fall damage is applied directly here, while Minecraft passes the landing to the
                // block below, whose fall handler usually does the same but may change it, as hay
                // bales, slime blocks and beds do.
                m_142535_(f_19789_, 1.0f, m_269291_().fall());
            }
            m_183634_();
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }

    /**
     * No entity-type check is made here, while Minecraft first returns false for types in the
     * fall-damage-immune tag, before any rider takes the damage.
     */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        for (Entity p : passengers) p.m_142535_(fallDistance, multiplier, source);
        return false;
    }

    private static boolean same(double a, double b) { return Math.abs(a - b) < 1.0E-7; }

    private Vec3 collide(Vec3 move) {
        AABB box = m_20191_();
        List<AABB> shapes = blockCollisions(box.m_82369_(move));
        Vec3 done = collideWith(box, move, shapes);
        double step = maxUpStep;
        boolean blockedSideways = !same(move.f_82479_, done.f_82479_) || !same(move.f_82481_, done.f_82481_);
        boolean grounded = onGround || (!same(move.f_82480_, done.f_82480_) && move.f_82480_ < 0.0);
        if (step > 0.0 && grounded && blockedSideways) {
            Vec3 up = collideWith(box, new Vec3(move.f_82479_, step, move.f_82481_),
                    blockCollisions(box.m_82369_(new Vec3(move.f_82479_, step, move.f_82481_))));
            Vec3 upOnly = collideWith(box, new Vec3(0, step, 0), shapes);
            if (upOnly.f_82480_ < step) {
                Vec3 side = collideWith(box.m_82383_(upOnly), new Vec3(move.f_82479_, 0, move.f_82481_), blockCollisions(box.m_82383_(upOnly).m_82369_(new Vec3(move.f_82479_, 0, move.f_82481_)))).m_82549_(upOnly);
                if (side.m_165925_() > up.m_165925_()) up = side;
            }
            if (up.m_165925_() > done.m_165925_() + 1.0E-7) {
                AABB moved = box.m_82383_(up);
                Vec3 down = collideWith(moved, new Vec3(0, -up.f_82480_ + move.f_82480_, 0), blockCollisions(moved.m_82369_(new Vec3(0, -up.f_82480_ + move.f_82480_, 0))));
                return up.m_82549_(down);
            }
        }
        return done;
    }

    private static Vec3 collideWith(AABB box, Vec3 move, List<AABB> shapes) {
        if (shapes.isEmpty()) return move;
        double dx = move.f_82479_, dy = move.f_82480_, dz = move.f_82481_;
        if (dy != 0.0) {
            dy = clip(1, box, dy, shapes);
            if (dy != 0.0) box = box.m_82386_(0, dy, 0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = clip(2, box, dz, shapes);
            if (dz != 0.0) box = box.m_82386_(0, 0, dz);
        }
        if (dx != 0.0) {
            dx = clip(0, box, dx, shapes);
            if (!zFirst && dx != 0.0) box = box.m_82386_(dx, 0, 0);
        }
        if (!zFirst && dz != 0.0) dz = clip(2, box, dz, shapes);
        return new Vec3(dx, dy, dz);
    }

    /** How far the box can move along one axis (0 x, 1 y, 2 z) before it meets a shape. */
    private static double clip(int axis, AABB box, double d, List<AABB> shapes) {
        final double eps = 1.0E-7;
        for (AABB s : shapes) {
            boolean overlapX = s.f_82291_ > box.f_82288_ + eps && s.f_82288_ < box.f_82291_ - eps;
            boolean overlapY = s.f_82292_ > box.f_82289_ + eps && s.f_82289_ < box.f_82292_ - eps;
            boolean overlapZ = s.f_82293_ > box.f_82290_ + eps && s.f_82290_ < box.f_82293_ - eps;
            double min, max, bmin, bmax;
            switch (axis) {
                case 0 -> { if (!overlapY || !overlapZ) continue; min = s.f_82288_; max = s.f_82291_; bmin = box.f_82288_; bmax = box.f_82291_; }
                case 1 -> { if (!overlapX || !overlapZ) continue; min = s.f_82289_; max = s.f_82292_; bmin = box.f_82289_; bmax = box.f_82292_; }
                default -> { if (!overlapX || !overlapY) continue; min = s.f_82290_; max = s.f_82293_; bmin = box.f_82290_; bmax = box.f_82293_; }
            }
            if (d > 0.0 && min >= bmax - eps) d = Math.min(d, min - bmax);
            else if (d < 0.0 && max <= bmin + eps) d = Math.max(d, max - bmin);
        }
        return Math.abs(d) < eps ? 0.0 : d;
    }

    /** The block collision boxes (world space) inside an area. */
    protected List<AABB> blockCollisions(AABB area) {
        List<AABB> out = new ArrayList<>();
        if (level == null) return out;
        int x0 = floor(area.f_82288_ - 1.0E-7) - 1, x1 = floor(area.f_82291_ + 1.0E-7) + 1;
        int y0 = floor(area.f_82289_ - 1.0E-7) - 1, y1 = floor(area.f_82292_ + 1.0E-7) + 1;
        int z0 = floor(area.f_82290_ - 1.0E-7) - 1, z1 = floor(area.f_82293_ + 1.0E-7) + 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    // The shape is read without the entity as context, while in Minecraft the
                    // collision context carries the entity, so blocks such as scaffolding and
                    // powder snow can give it a different shape.
                    VoxelShape shape = state.m_60812_(level, pos);
                    if (shape.m_83281_()) continue;
                    for (AABB b : shape.m_83299_()) {
                        AABB w = b.m_82386_(x, y, z);
                        if (w.m_82381_(area)) out.add(w);
                    }
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ box and dimensions

    public AABB m_20191_() { return bb; }
    public void setBoundingBox(AABB box) { this.bb = box; }
    public AABB m_6921_() { return bb.m_82400_(0.5); }
    public float m_20205_() { return dimensions.width; }
    public float m_20206_() { return dimensions.height; }
    public EntityDimensions m_6972_(Pose pose) { return type.getDimensions(); }
    public Pose m_20089_() { return f_19804_.m_135370_(DATA_POSE); }
    public void setPose(Pose pose) { f_19804_.m_135381_(DATA_POSE, pose); }
    protected float getEyeHeight(Pose pose, EntityDimensions dims) { return dims.height * 0.85f; }

    /** Re-reads the dimensions for the current pose and rebuilds the box around the feet. */
    public void m_6210_() {
        // The box is rebuilt at once here, while Minecraft with Forge first fires the size event,
        // whose handlers may replace the new dimensions and eye height.
        Pose pose = m_20089_();
        EntityDimensions next = m_6972_(pose);
        this.dimensions = next;
        this.eyeHeight = getEyeHeight(pose, next);
        setBoundingBox(next.makeBoundingBox(m_20185_(), m_20186_(), m_20189_()));
    }

    // ------------------------------------------------------------------ distances

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20280_(Entity other) { return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ------------------------------------------------------------------ state and flags

    protected boolean getSharedFlag(int flag) { return (f_19804_.m_135370_(DATA_SHARED_FLAGS_ID) & (1 << flag)) != 0; }
    protected void setSharedFlag(int flag, boolean on) {
        byte b = f_19804_.m_135370_(DATA_SHARED_FLAGS_ID);
        f_19804_.m_135381_(DATA_SHARED_FLAGS_ID, (byte) (on ? b | (1 << flag) : b & ~(1 << flag)));
    }

    public boolean m_20145_() { return getSharedFlag(FLAG_INVISIBLE); }
    public void m_6842_(boolean invisible) { setSharedFlag(FLAG_INVISIBLE, invisible); }
    private boolean glowingTag;
    public boolean hasGlowingTag() { return glowingTag; }
    public void setGlowingTag(boolean glowing) { glowingTag = glowing; setSharedFlag(FLAG_GLOWING, glowing); }
    public boolean m_6144_() { return getSharedFlag(FLAG_SHIFT_KEY_DOWN); }
    public void setShiftKeyDown(boolean down) { setSharedFlag(FLAG_SHIFT_KEY_DOWN, down); }
    public boolean m_6047_() { return m_20089_() == Pose.CROUCHING; }
    public boolean isSprinting() { return getSharedFlag(FLAG_SPRINTING); }
    public void setSprinting(boolean sprinting) { setSharedFlag(FLAG_SPRINTING, sprinting); }

    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_6673_(DamageSource source) {
        // This test has no creative-mode exemption, while Minecraft also lets damage from a player
        // in creative mode through to an invulnerable entity.
        return m_213877_() || (invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_))
                || (source.m_269533_(net.minecraft.world.damagesource.DamageTypes.vanillaTag("is_fire")) && m_5825_());
    }
    public boolean m_5825_() { return type.fireImmune(); }
    public boolean m_5833_() { return false; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void m_20254_(int seconds) {
        // Fire ticks here are always seconds times 20, while Minecraft first lowers that count for
        // a living entity by its Fire Protection armour.
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }
    public void m_20095_() { setRemainingFireTicks(0); }

    public boolean m_20069_() {
        return level != null && level.m_8055_(blockPosition).m_60713_(net.minecraft.world.level.block.Blocks.f_49990_);
    }
    /**
     * Only the block at the feet position is tested here, while Minecraft reads the lava fluid
     * height over the whole box and reports false on an entity's first tick.
     */
    public boolean isInLava() {
        return level != null && level.m_8055_(blockPosition).m_60713_(net.minecraft.world.level.block.Blocks.f_49991_);
    }

    /** Teams are not modelled: nothing is allied. */
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_5829_() { return false; }
    public boolean m_6063_() { return true; }
    public boolean m_6072_() { return true; }
    public boolean m_6052_() { return false; }
    public boolean m_142391_() {
        return (removalReason == null || removalReason.shouldSave()) && !m_20159_() && type.canSerialize();
    }

    public boolean m_6000_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return m_6783_(dx * dx + dy * dy + dz * dz);
    }
    public boolean m_6783_(double distSqr) {
        double size = bb.m_82309_();
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0;
        return distSqr < size * size;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Nullable public ItemStack m_142340_() { return null; }
    public void m_6452_(ServerPlayer player) {}
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }
    public void kill() { m_142687_(RemovalReason.KILLED); }
    public boolean m_20310_(int level) { return false; }

    public boolean m_6084_() { return !m_213877_(); }

    // ------------------------------------------------------------------ removal

    public boolean m_213877_() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) { setRemoved(reason); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) m_8127_();
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
    }
    /** Clears the removal mark (when an entity is moved to another level as the same object). */
    public void revive() { removalReason = null; }

    // ------------------------------------------------------------------ ticking

    public void m_8119_() { baseTick(); }

    public void baseTick() {
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (vehicle != null && vehicle.m_213877_()) m_8127_();
        if (vehicle != null) vehicle.positionRider(this);
        for (Entity p : List.copyOf(passengers)) {
            if (p.m_213877_() || p.vehicle != this) passengers.remove(p);
        }
        // Lava contact neither hurts nor ignites here, while Minecraft's base tick applies lava
        // damage and halves the fall distance while the entity is in lava.
        if (!level.f_46443_) {
            if (remainingFireTicks > 0) {
                if (m_5825_()) {
                    remainingFireTicks = Math.max(0, remainingFireTicks - 4);
                } else {
                    if (remainingFireTicks % 20 == 0 && !isInLava()) m_6469_(m_269291_().onFire(), 1.0f);
                    remainingFireTicks--;
                }
                if (m_20069_()) remainingFireTicks = 0;
            }
            setSharedFlag(FLAG_ONFIRE, remainingFireTicks > 0);
            if (m_20186_() < level.m_141937_() - 64) onBelowWorld();
        }
        firstTick = false;
    }

    protected void onBelowWorld() { m_146870_(); }

    // ------------------------------------------------------------------ riding

    public boolean m_20159_() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    @Nullable public Entity m_20202_() { return vehicle; }
    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }
    public List<Entity> m_20197_() { return Collections.unmodifiableList(passengers); }
    @Nullable public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle) return false;
        for (Entity e = vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && (!m_7341_(vehicle) || !vehicle.canAddPassenger(this))) return false;
        EntityMountEvent event = new EntityMountEvent(this, vehicle, level, true);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        if (m_20159_()) m_8127_();
        if (m_20159_()) return false;
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean m_7341_(Entity vehicle) { return !m_6144_(); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    protected void addPassenger(Entity passenger) {
        if (passenger.vehicle != this) throw new IllegalStateException("passengers are added through startRiding");
        // Riders are always appended here, while on the server Minecraft puts a player rider first
        // when the current first rider is not a player.
        if (!passengers.contains(passenger)) passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    /** Leaves the vehicle; a Forge EntityMountEvent that is cancelled keeps the rider seated. */
    public void removeVehicle() {
        if (vehicle == null) return;
        Entity old = vehicle;
        if (!old.m_213877_() && !m_213877_()) {
            EntityMountEvent event = new EntityMountEvent(this, old, level, false);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
        }
        vehicle = null;
        old.removePassenger(this);
    }

    /** Gets off the vehicle; a living rider is set down where the vehicle says (above it if the vehicle is gone). */
    public void m_8127_() {
        Entity old = vehicle;
        removeVehicle();
        if (old != null && vehicle == null && this instanceof LivingEntity le && !m_213877_()) {
            Vec3 to = old.m_213877_() ? new Vec3(old.m_20185_(), old.m_20186_() + old.m_20206_(), old.m_20189_()) : old.m_7688_(le);
            if (to != null) m_6027_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
    }

    public void m_20153_() {
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
    }

    public void positionRider(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }

    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (!passengers.contains(passenger)) return;
        double y = m_20186_() + m_6048_() + passenger.getMyRidingOffset();
        move.m_20372_(passenger, m_20185_(), y, m_20189_());
    }

    public double m_6048_() { return dimensions.height * 0.75; }
    public double getMyRidingOffset() { return 0.0; }

    /** Where a rider is put when it gets off: on top of the vehicle. */
    public Vec3 m_7688_(@Nullable LivingEntity passenger) {
        return new Vec3(m_20185_(), m_20191_().f_82292_, m_20189_());
    }

    // ------------------------------------------------------------------ network

    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

    // ------------------------------------------------------------------ saving

    /** Writes everything (with the type id) unless the entity is not to be saved. */
    public boolean save(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave()) return false;
        if (!m_142391_()) return false;
        tag.m_128359_("id", String.valueOf(EntityType.getKey(type)));
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        Component name = m_7770_();
        // The name is stored as plain text and read back as a literal, while Minecraft stores it
        // as component JSON, so colours, styling and translated parts are lost here.
        if (name != null) tag.m_128359_("CustomName", name.getString());
        if (isCustomNameVisible()) tag.m_128379_("CustomNameVisible", true);
        if (isSilent()) tag.m_128379_("Silent", true);
        if (m_20068_()) tag.m_128379_("NoGravity", true);
        if (glowingTag) tag.m_128379_("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.copy());
        // Riders are not written here, while Minecraft saves them under Passengers in the
        // vehicle's tag, so a saved vehicle here reloads without them.
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6), rot = tag.m_128437_("Rotation", 5);
        if (motion.size() == 3) {
            double mx = motion.getDouble(0), my = motion.getDouble(1), mz = motion.getDouble(2);
            m_20334_(Math.abs(mx) > 10 ? 0 : mx, Math.abs(my) > 10 ? 0 : my, Math.abs(mz) > 10 ? 0 : mz);
        }
        // The position is used as read here, while Minecraft clamps x and z to ±3.0E7 and y to
        // ±2.0E7, and throws on a non-finite position or rotation.
        if (pos.size() == 3) {
            double x = pos.getDouble(0), y = pos.getDouble(1), z = pos.getDouble(2);
            setOldPosAndRot(x, y, z);
            m_6034_(x, y, z);
        }
        if (rot.size() == 2) {
            m_146922_(rot.getFloat(0));
            m_146926_(rot.getFloat(1));
            f_19859_ = yRot;
            f_19860_ = xRot;
        }
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.contains("CustomName", 8)) m_6593_(Component.m_237113_(tag.m_128461_("CustomName")));
        m_20340_(tag.m_128471_("CustomNameVisible"));
        setSilent(tag.m_128471_("Silent"));
        m_20242_(tag.m_128471_("NoGravity"));
        setGlowingTag(tag.m_128471_("Glowing"));
        if (tag.contains("Tags", 9)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            // All saved tags are read here, while Minecraft reads at most 1024, the same cap the
            // add-tag method above enforces.
            for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        }
        if (tag.contains("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    // ------------------------------------------------------------------ helpers

    protected static int floor(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    private static double lerp(float t, double a, double b) { return a + (b - a) * t; }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(),
                m_7755_().getString(), id, m_20185_(), m_20186_(), m_20189_());
    }
}

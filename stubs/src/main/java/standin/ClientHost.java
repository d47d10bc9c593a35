// Stand-in host (not the real game): fires the client registration events once, keeps what was registered, posts the per-frame level/view client events and draws the level through the registered renderers.
package standin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Use: {@code ModLoader.load(mod, Dist.CLIENT, dir)} (it posts FMLClientSetupEvent), then {@link #start}, then
 * {@link #frame} (or {@link #tick} 20 times a second and {@link #render} per frame). Ticks, RenderTickEvent, the HUD
 * overlays and boss bars are posted by {@code Minecraft.runTick/renderFrame} and {@code Gui}; this class adds, inside the
 * frame (as the Minecraft level hook): the view events, every RenderLevelStageEvent stage, the local player's
 * RenderPlayerEvent/RenderNameTagEvent when it is seen from outside, and RenderHandEvent in first person. Between the
 * stages it draws: the sky through the dimension's registered effects, the entities and block entities in view through
 * their registered renderers, the local player from outside (body, armour models, held items) and the held items in first
 * person; what they draw reaches DrawLog when the buffers flush.
 */
public final class ClientHost {
    public static final double BASE_FOV = 70.0;
    private static final ResourceLocation PLAYER_SKIN = new ResourceLocation("textures/entity/player/wide/steve.png");
    public static final float FOG_NEAR = 0f, FOG_FAR = 192f;
    public static final float FAR_PLANE = 1024f;
    public static final float FOG_RED = 0.75f, FOG_GREEN = 0.85f, FOG_BLUE = 1f;

    public final Minecraft minecraft;
    public final IEventBus modBus;
    public final IEventBus forgeBus;

    // What the mod registered.
    public final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();
    public final Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions = new LinkedHashMap<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects = new LinkedHashMap<>();
    public final Map<Item, ItemColor> itemColors = new IdentityHashMap<>();

    /** The level hook found at start (if any), still run between AFTER_SOLID_BLOCKS and AFTER_ENTITIES, before the entities. */
    public Minecraft.LevelRenderHook drawLevel = (mc, partial) -> {};

    // What the last frame came to, as the listeners left it.
    public float yaw, pitch, roll;
    public double fov = BASE_FOV;
    public float fogRed = FOG_RED, fogGreen = FOG_GREEN, fogBlue = FOG_BLUE, fogNear = FOG_NEAR, fogFar = FOG_FAR;
    public boolean handHidden, playerHidden, playerNameTagShown, skyDrawn;
    public int entitiesDrawn, blockEntitiesDrawn;
    public PoseStack levelPose = new PoseStack();
    // The local player seen from outside: a plain humanoid body, and the default inner and outer armour models.
    private HumanoidModel<LivingEntity> playerModel, innerArmor, outerArmor;

    public ClientHost(Minecraft minecraft, IEventBus modBus, IEventBus forgeBus) {
        this.minecraft = minecraft;
        this.modBus = modBus;
        this.forgeBus = forgeBus;
    }

    /** Posts every client registration event on the mod bus and installs this host as the level hook of the running client. */
    public static ClientHost start(IEventBus modBus, IEventBus forgeBus) {
        ClientHost h = new ClientHost(Minecraft.m_91087_(), modBus, forgeBus);
        h.register();
        h.drawLevel = h.minecraft.levelRenderHook;
        h.minecraft.levelRenderHook = h::renderLevel;
        return h;
    }

    /** Registration in client start-up order; layers, renderers, overlays and block colours go into the client's own stores. */
    public void register() {
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.m_91298_()));
        modBus.post(new RegisterColorHandlersEvent.Item(itemColors));
        modBus.post(new RegisterGuiOverlaysEvent(minecraft.f_91065_.overlays()));
        modBus.post(new RegisterDimensionSpecialEffectsEvent(dimensionEffects));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layerDefinitions));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityRenderers, blockEntityRenderers));
        minecraft.m_167973_().load(layerDefinitions);
        minecraft.entityRenderDispatcher().setRenderers(entityRenderers, new EntityRendererProvider.Context(
                minecraft.entityRenderDispatcher(), minecraft.m_91291_(), minecraft.m_91289_(), minecraft.m_167973_()));
        minecraft.m_167982_().setRenderers(blockEntityRenderers, new BlockEntityRendererProvider.Context(
                minecraft.m_167982_(), minecraft.m_91289_(), minecraft.m_91291_(), minecraft.entityRenderDispatcher(), minecraft.m_167973_()));
    }

    /** One client tick and one frame; returns what the HUD drew. */
    public GuiGraphics frame(float partialTick) {
        tick();
        return render(partialTick);
    }

    public void tick() { minecraft.runTick(); }

    public GuiGraphics render(float partialTick) { return minecraft.renderFrame(partialTick); }

    /** The level part of a frame (the camera is already on its entity): view events, stages, local player, hands. */
    public void renderLevel(Minecraft mc, float partialTick) {
        Camera camera = mc.f_91063_.m_109153_();
        ViewportEvent.ComputeCameraAngles angles =
                new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.m_90590_(), camera.getXRot(), 0f);
        forgeBus.post(angles);
        yaw = angles.getYaw();
        pitch = angles.getPitch();
        roll = angles.getRoll();
        camera.setRotation(yaw, pitch);

        ViewportEvent.ComputeFov computeFov = new ViewportEvent.ComputeFov(camera, partialTick, BASE_FOV);
        forgeBus.post(computeFov);
        fov = computeFov.getFOV();
        ViewportEvent.ComputeFogColor fogColor = new ViewportEvent.ComputeFogColor(camera, partialTick, FOG_RED, FOG_GREEN, FOG_BLUE);
        forgeBus.post(fogColor);
        fogRed = fogColor.getRed();
        fogGreen = fogColor.getGreen();
        fogBlue = fogColor.getBlue();
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(camera, partialTick, FOG_NEAR, FOG_FAR);
        boolean fogChanged = forgeBus.post(fog);
        fogNear = fogChanged ? fog.getNearPlaneDistance() : FOG_NEAR;
        fogFar = fogChanged ? fog.getFarPlaneDistance() : FOG_FAR;

        // Camera-relative world: roll, then the inverse of the camera's turn.
        PoseStack pose = new PoseStack();
        pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(roll)));
        pose.m_252781_(new Quaternionf(camera.m_253121_()).conjugate());
        levelPose = pose;

        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov),
                (float) mc.m_91268_().m_85441_() / mc.m_91268_().m_85442_(), 0.05f, FAR_PLANE);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276633_);
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        Vec3 camPos = camera.m_90583_();
        frustum.prepare(camPos.f_82479_, camPos.f_82480_, camPos.f_82481_);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        LocalPlayer player = mc.f_91074_;
        boolean firstPerson = !camera.isDetached() && (mc.m_91288_() == null || mc.m_91288_() == player);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.all()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_SKY) renderSky(mc, camera, partialTick, pose, projection);
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                drawLevel.render(mc, partialTick);
                renderEntities(mc, camera, partialTick, pose, frustum, buffers);
                renderLocalPlayer(player, firstPerson, partialTick, pose);
                buffers.m_109911_();
            }
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
                renderBlockEntities(mc, camera, partialTick, pose, frustum, buffers);
                buffers.m_109911_();
            }
            forgeBus.post(new RenderLevelStageEvent(stage, pose, camera, partialTick));
        }
        handHidden = !firstPerson || player == null;
        if (!handHidden) {
            boolean main = forgeBus.post(new RenderHandEvent(InteractionHand.MAIN_HAND, pose, partialTick));
            boolean off = forgeBus.post(new RenderHandEvent(InteractionHand.OFF_HAND, pose, partialTick));
            handHidden = main && off;
            if (!main) renderHeldInView(mc, player, InteractionHand.MAIN_HAND, buffers);
            if (!off) renderHeldInView(mc, player, InteractionHand.OFF_HAND, buffers);
            buffers.m_109911_();
        }
    }

    /** First person: the item in a hand, drawn in its own view space at the lower corner of the screen. */
    private void renderHeldInView(Minecraft mc, LocalPlayer player, InteractionHand hand, MultiBufferSource buffers) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return;
        boolean right = hand == InteractionHand.MAIN_HAND;
        PoseStack view = new PoseStack();
        view.m_85837_(right ? 0.56 : -0.56, -0.52, -0.72);
        mc.m_91291_().m_269128_(stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                light(mc.f_91073_, player.m_20183_()), OverlayTexture.f_118083_, view, buffers, mc.f_91073_, player.m_19879_());
    }

    /** The sky of the level's dimension, when its registered effects (by the dimension type's effects id) draw their own. */
    private void renderSky(Minecraft mc, Camera camera, float partialTick, PoseStack pose, Matrix4f projection) {
        ClientLevel level = mc.f_91073_;
        ResourceLocation id = DataPacks.skyEffects(level.m_46472_());
        DimensionSpecialEffects effects = id == null ? null : dimensionEffects.get(id);
        Vec3 at = camera.m_90583_();
        skyDrawn = effects != null && effects.renderSky(level, (int) mc.clientTickCount(), partialTick, pose, camera, projection,
                effects.m_5781_((int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82481_)), () -> {});
    }

    /** Every entity of the client level with a registered renderer that wants drawing from here (the local player aside). */
    private void renderEntities(Minecraft mc, Camera camera, float partialTick, PoseStack pose, Frustum frustum, MultiBufferSource buffers) {
        EntityRenderDispatcher erd = mc.entityRenderDispatcher();
        erd.prepare(camera.m_90583_(), camera.m_253121_());
        entitiesDrawn = 0;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e == mc.f_91074_ || e.m_213877_() || !erd.shouldRender(e, frustum)) continue;
            if (erd.render(e, partialTick, pose, buffers, light(mc.f_91073_, e.m_20183_()))) entitiesDrawn++;
        }
    }

    /** Every block entity of the level (read through from the level it mirrors) whose section is in view, or that draws off screen. */
    private void renderBlockEntities(Minecraft mc, Camera camera, float partialTick, PoseStack pose, Frustum frustum, MultiBufferSource buffers) {
        BlockEntityRenderDispatcher bedr = mc.m_167982_();
        bedr.prepare(camera.m_90583_());
        ClientLevel level = mc.f_91073_;
        Level blocks = level.source() != null ? level.source() : level;
        blockEntitiesDrawn = 0;
        for (BlockEntity be : List.copyOf(blocks.blockEntities())) {
            BlockEntityRenderer<BlockEntity> r = bedr.getRenderer(be);
            if (r == null) continue;
            BlockPos p = be.m_58899_();
            int sx = p.m_123341_() & ~15, sy = p.m_123342_() & ~15, sz = p.m_123343_() & ~15;
            if (!r.m_5932_(be) && !frustum.isVisible(new AABB(sx, sy, sz, sx + 16, sy + 16, sz + 16))) continue;
            if (bedr.render(be, partialTick, pose, buffers, light(level, p))) blockEntitiesDrawn++;
        }
    }

    /** Packed light at a position: the level's raw brightness as block light, and 15 sky light under open sky. */
    private static int light(ClientLevel level, BlockPos pos) {
        Level blocks = level.source() != null ? level.source() : level;
        boolean open = blocks.m_6042_() != null && blocks.m_6042_().hasSkyLight()
                && pos.m_123342_() >= blocks.m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
        return LightTexture.m_109885_(blocks.m_46803_(pos), open ? 15 : 0);
    }

    /** The local player is drawn only when seen from outside (third person or another camera entity). */
    private void renderLocalPlayer(LocalPlayer player, boolean firstPerson, float partialTick, PoseStack pose) {
        playerHidden = true;
        playerNameTagShown = false;
        if (player == null || firstPerson) return;
        playerHidden = forgeBus.post(new RenderPlayerEvent.Pre(player, partialTick, pose));
        if (playerHidden) return;
        drawPlayer(player, partialTick, pose, minecraft.m_91269_().m_110104_());
        RenderNameTagEvent tag = new RenderNameTagEvent(player, player.m_7755_(), partialTick);
        forgeBus.post(tag);
        // The own name tag is shown from outside unless a listener denies it.
        playerNameTagShown = tag.getResult() != Event.Result.DENY;
        forgeBus.post(new RenderPlayerEvent.Post(player, partialTick, pose));
    }

    /** A plain humanoid (head, hat, body, arms, legs) of 64x64 texture layout, grown by {@code grow} pixels. */
    private static HumanoidModel<LivingEntity> humanoid(float grow) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation g = new CubeDeformation(grow);
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4, -8, -4, 8, 8, 8, g), PartPose.ZERO);
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4, -8, -4, 8, 8, 8, new CubeDeformation(grow + 0.5f)), PartPose.ZERO);
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4, 0, -2, 8, 12, 4, g), PartPose.ZERO);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3, -2, -2, 4, 12, 4, g), PartPose.m_171423_(-5, 2, 0, 0, 0, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).mirror(true).m_171488_(-1, -2, -2, 4, 12, 4, g), PartPose.m_171423_(5, 2, 0, 0, 0, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2, 0, -2, 4, 12, 4, g), PartPose.m_171423_(-1.9f, 12, 0, 0, 0, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).mirror(true).m_171488_(-2, 0, -2, 4, 12, 4, g), PartPose.m_171423_(1.9f, 12, 0, 0, 0, 0));
        return new HumanoidModel<>(LayerDefinition.m_171565_(mesh, 64, 64).m_171564_());
    }

    /**
     * The local player from outside: body posed from its walk, head and crouch; each worn armour piece through the model its
     * item gives (the default armour model posed like the body first, the piece's parts only); the held items at the hands.
     */
    private void drawPlayer(LocalPlayer player, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        if (playerModel == null) { playerModel = humanoid(0f); innerArmor = humanoid(0.5f); outerArmor = humanoid(1f); }
        Vec3 cam = minecraft.f_91063_.m_109153_().m_90583_(), at = player.m_20318_(partialTick);
        int light = light(minecraft.f_91073_, player.m_20183_());
        float bodyYaw = player.f_20884_ + (player.f_20883_ - player.f_20884_) * partialTick;
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_85837_(0, -1.501, 0);
        playerModel.f_102817_ = player.m_6047_();
        playerModel.setupAnim(player, player.f_267362_.m_267711_(partialTick), player.f_267362_.speed(partialTick),
                player.f_19797_ + partialTick, player.getYHeadRot() - bodyYaw, player.m_146909_());
        playerModel.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(PLAYER_SKIN)), light, LivingEntityRenderer.m_115338_(player, 0f), 1f, 1f, 1f, 1f);
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD}) {
            ItemStack stack = player.m_6844_(slot);
            if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot) continue;
            HumanoidModel<LivingEntity> base = slot == EquipmentSlot.LEGS ? innerArmor : outerArmor;
            playerModel.copyPropertiesTo(base);
            showOnly(base, slot);
            HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, slot, base);
            if (model != base) { playerModel.copyPropertiesTo(model); showOnly(model, slot); }
            String tex = armor.getArmorTexture(stack, player, slot, null);
            ResourceLocation texture = tex != null ? new ResourceLocation(tex) : new ResourceLocation("textures/models/armor/"
                    + armor.m_40401_().m_6082_() + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png");
            model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(texture)), light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        }
        heldAtArm(player, InteractionHand.MAIN_HAND, playerModel.rightArm, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, pose, buffers, light);
        heldAtArm(player, InteractionHand.OFF_HAND, playerModel.leftArm, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, pose, buffers, light);
        pose.m_85849_();
    }

    /** Shows only the parts an armour slot covers. */
    private static void showOnly(HumanoidModel<?> m, EquipmentSlot slot) {
        m.head.f_104207_ = m.hat.f_104207_ = slot == EquipmentSlot.HEAD;
        m.body.f_104207_ = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
        m.rightArm.f_104207_ = m.leftArm.f_104207_ = slot == EquipmentSlot.CHEST;
        m.f_102813_.f_104207_ = m.f_102814_.f_104207_ = slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
    }

    /** A held item at the end of an arm: in the arm's own space, 10 pixels down its length. */
    private void heldAtArm(LocalPlayer player, InteractionHand hand, ModelPart arm, ItemDisplayContext context, PoseStack pose,
                           MultiBufferSource buffers, int light) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return;
        pose.m_85836_();
        arm.translateAndRotate(pose);
        pose.m_85837_(0, 10 / 16.0, -2 / 16.0);
        minecraft.m_91291_().m_269128_(stack, context, light, OverlayTexture.f_118083_, pose, buffers, minecraft.f_91073_, player.m_19879_());
        pose.m_85849_();
    }
}

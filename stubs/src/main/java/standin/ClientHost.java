// Stand-in host (not the real game): fires the client registration events once, keeps what was registered, and posts the per-frame level/view client events.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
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
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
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
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import org.joml.Quaternionf;

/**
 * Use: {@code ModLoader.load(mod, Dist.CLIENT, dir)} (it posts FMLClientSetupEvent), then {@link #start}, then
 * {@link #frame} (or {@link #tick} 20 times a second and {@link #render} per frame). Ticks, RenderTickEvent, the HUD
 * overlays and boss bars are posted by {@code Minecraft.runTick/renderFrame} and {@code Gui}; this class adds, inside the
 * frame (as the Minecraft level hook): the view events, every RenderLevelStageEvent stage, the local player's
 * RenderPlayerEvent/RenderNameTagEvent when it is seen from outside, and RenderHandEvent in first person.
 */
public final class ClientHost {
    public static final double BASE_FOV = 70.0;
    public static final float FOG_NEAR = 0f, FOG_FAR = 192f;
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

    /** Draws what sits in the level (entities etc.); the level hook found at start, run between AFTER_SOLID_BLOCKS and AFTER_ENTITIES. */
    public Minecraft.LevelRenderHook drawLevel = (mc, partial) -> {};

    // What the last frame came to, as the listeners left it.
    public float yaw, pitch, roll;
    public double fov = BASE_FOV;
    public float fogRed = FOG_RED, fogGreen = FOG_GREEN, fogBlue = FOG_BLUE, fogNear = FOG_NEAR, fogFar = FOG_FAR;
    public boolean handHidden, playerHidden, playerNameTagShown;
    public PoseStack levelPose = new PoseStack();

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

        LocalPlayer player = mc.f_91074_;
        boolean firstPerson = !camera.isDetached() && (mc.m_91288_() == null || mc.m_91288_() == player);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.all()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                drawLevel.render(mc, partialTick);
                renderLocalPlayer(player, firstPerson, partialTick, pose);
            }
            forgeBus.post(new RenderLevelStageEvent(stage, pose, camera, partialTick));
        }
        handHidden = !firstPerson || player == null;
        if (!handHidden) {
            boolean main = forgeBus.post(new RenderHandEvent(InteractionHand.MAIN_HAND, pose, partialTick));
            boolean off = forgeBus.post(new RenderHandEvent(InteractionHand.OFF_HAND, pose, partialTick));
            handHidden = main && off;
        }
    }

    /** The local player is drawn only when seen from outside (third person or another camera entity). */
    private void renderLocalPlayer(LocalPlayer player, boolean firstPerson, float partialTick, PoseStack pose) {
        playerHidden = true;
        playerNameTagShown = false;
        if (player == null || firstPerson) return;
        playerHidden = forgeBus.post(new RenderPlayerEvent.Pre(player, partialTick, pose));
        if (playerHidden) return;
        RenderNameTagEvent tag = new RenderNameTagEvent(player, player.m_7755_(), partialTick);
        forgeBus.post(tag);
        // The own name tag is shown from outside unless a listener denies it.
        playerNameTagShown = tag.getResult() != Event.Result.DENY;
        forgeBus.post(new RenderPlayerEvent.Post(player, partialTick, pose));
    }
}

// Stand-in for Minecraft 1.20.1 (not the real game): base entity renderer; draws only the name tag (counted as quads).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

/**
 * Unlike the game, the distance cull here treats boxes smaller than one as size one and ignores
 * the view scale, and the frustum step skips the no-culling flag and the small fallback box for
 * empty or NaN boxes; a null frustum passes. Name tags become flat quads logged to the shared list
 * rather than font text.
 */
public abstract class EntityRenderer<T extends Entity> {
    private static final ResourceLocation NAME_TAG = new ResourceLocation("textures/font/name_tag.png");
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;
    protected float f_114478_ = 1.0f;
    /** Stand-in: name tags this renderer drew, latest last (cleared by whoever reads them). */
    public static final java.util.List<String> NAME_TAGS_DRAWN = new java.util.ArrayList<>();

    protected EntityRenderer(EntityRendererProvider.Context context) { this.f_114476_ = context.dispatcher(); }

    public abstract ResourceLocation m_5478_(T entity);

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        double dx = entity.m_20185_() - camX, dy = entity.m_20186_() - camY, dz = entity.m_20189_() - camZ;
        double size = entity.m_20191_().m_82309_();
        double range = (Double.isNaN(size) ? 1.0 : Math.max(1.0, size)) * 64.0;
        if (dx * dx + dy * dy + dz * dz >= range * range) return false;
        return frustum == null || frustum.isVisible(entity.m_20191_().m_82400_(0.5));
    }

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_5446_(), partialTick);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DENY && (event.getResult() == Event.Result.ALLOW || m_6512_(entity))) {
            m_7649_(entity, event.getContent(), pose, buffers, light);
        }
    }

    protected boolean m_6512_(T entity) { return entity.m_8077_(); }

    /** The name tag: a background quad plus one quad per character, above the entity and facing the camera. */
    protected void m_7649_(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int light) {
        if (f_114476_ != null && f_114476_.m_114471_(entity) > 4096.0) return;
        String text = name.getString();
        pose.m_85836_();
        pose.m_252880_(0f, entity.m_20206_() + 0.5f, 0f);
        if (f_114476_ != null) pose.m_252781_(f_114476_.m_253208_());
        pose.m_85841_(-0.025f, -0.025f, 0.025f);
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(RenderType.named("name_tag", NAME_TAG));
        float half = text.length() * 3f;
        quad(vc, m, -half - 1, -1, half + 1, 9, 0x40000000, light);
        for (int i = 0; i < text.length(); i++) quad(vc, m, -half + i * 6, 0, -half + i * 6 + 5, 8, 0xFFFFFFFF, light);
        pose.m_85849_();
        NAME_TAGS_DRAWN.add(text);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, int argb, int light) {
        vc.m_252986_(m, x0, y0, 0).m_193479_(argb).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, -1).m_5752_();
        vc.m_252986_(m, x0, y1, 0).m_193479_(argb).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, -1).m_5752_();
        vc.m_252986_(m, x1, y1, 0).m_193479_(argb).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, -1).m_5752_();
        vc.m_252986_(m, x1, y0, 0).m_193479_(argb).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, -1).m_5752_();
    }

}

// Stand-in for Minecraft 1.20.1 (not the real game): picks the renderer of each entity type and runs it, camera-relative.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Vec3 cameraPos = new Vec3(0, 0, 0);
    private final Quaternionf cameraOrientation = new Quaternionf();
    private boolean shouldRenderShadow = true;

    public EntityRenderDispatcher() {}

    /** Builds one renderer per registered type (the providers from the renderer registration event). */
    public void setRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
    }

    /** Where the camera is and how it is turned, for this frame. */
    public void prepare(Vec3 cameraPos, Quaternionf orientation) {
        this.cameraPos = cameraPos;
        this.cameraOrientation.set(orientation);
    }

    public Quaternionf m_253208_() { return cameraOrientation; }

    public double m_114471_(Entity e) {
        return e.m_20275_(cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public boolean shouldRender(Entity e, Frustum frustum) {
        EntityRenderer<? super Entity> r = getRenderer(e);
        return r != null && r.m_5523_(e, frustum, cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_);
    }

    /** Renders the entity at its interpolated position relative to the camera. */
    public <T extends Entity> boolean render(T entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super T> r = getRenderer(entity);
        if (r == null) return false;
        Vec3 at = entity.m_20318_(partialTick);
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - cameraPos.f_82479_, at.f_82480_ - cameraPos.f_82480_, at.f_82481_ - cameraPos.f_82481_);
        try {
            float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
            r.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        } finally {
            pose.m_85849_();
        }
        return true;
    }

}

// Stand-in for Forge 47 (not the real thing): posted at each stage of drawing the level, with the camera pose, camera and partial tick.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;
    private final float partialTick;

    /**
     * The game's event also carries the level renderer, projection matrix, render tick and
     * frustum, which this stub leaves out.
     */
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera, float partialTick) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public Camera getCamera() { return camera; }
    public float getPartialTick() { return partialTick; }

    /** The points in a frame where the event is posted, in frame order (see {@link #all()}). */
    public static final class Stage {
        private static final List<Stage> ALL = new ArrayList<>();
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_BLOCK_ENTITIES = new Stage("after_block_entities");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_WEATHER = new Stage("after_weather");
        public static final Stage AFTER_LEVEL = new Stage("after_level");

        private final String name;

        private Stage(String name) {
            this.name = name;
            ALL.add(this);
        }

        public static List<Stage> all() { return Collections.unmodifiableList(ALL); }

        @Override public String toString() { return name; }
    }
}

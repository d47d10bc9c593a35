// Stand-in for Minecraft 1.20.1 (not the real game): the kinds of synched entity values.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

/**
 * Each serializer here only copies a value; the game's serializers also write and read it on the
 * network buffer.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = v -> v;
    public static final EntityDataSerializer<Integer> f_135028_ = v -> v;
    public static final EntityDataSerializer<Float> f_135029_ = v -> v;
    public static final EntityDataSerializer<String> f_135030_ = v -> v;
    public static final EntityDataSerializer<ItemStack> f_135033_ = v -> v.m_41777_();
    public static final EntityDataSerializer<Boolean> f_135035_ = v -> v;
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = v -> v;
    public static final EntityDataSerializer<Long> f_244073_ = v -> v;
    // used by the stand-in's own entities
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = v -> v;
    public static final EntityDataSerializer<Pose> POSE = v -> v;
}

// Stand-in for Minecraft 1.20.1 (not the real game): who runs a command, where, with what permission; feedback is recorded and sent to the source.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    /** One line of feedback: the text and whether it reported a failure. */
    public record Feedback(Component text, boolean failure) {
        @Override public String toString() { return (failure ? "[failure] " : "") + text.getString(); }
    }

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;
    private final List<Feedback> feedback;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false, new ArrayList<>());
    }

    private CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent, List<Feedback> feedback) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.feedback = feedback;
    }

    /** A source for an entity: its position, rotation and level; players get their operator level, other entities 0. */
    public static CommandSourceStack forEntity(Entity entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        MinecraftServer server = level.m_7654_();
        int permission = 0;
        CommandSource out = CommandSource.NULL;
        if (entity instanceof ServerPlayer player) {
            permission = server.getProfilePermissions(player.m_36316_());
            out = player::m_213846_;
        }
        return new CommandSourceStack(out, entity.m_20182_(), new Vec2(entity.m_146909_(), entity.m_146908_()), level, permission,
                entity.m_7755_().getString(), entity.m_5446_(), server, entity);
    }

    private CommandSourceStack with(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, Entity entity,
            boolean silent) {
        return new CommandSourceStack(source, pos, rot, level, permission, textName, displayName, server, entity, silent, feedback);
    }

    /**
     * Keeps the position as it is; in Minecraft, withLevel returns this when the level is
     * unchanged and otherwise scales x and z by the two dimensions' coordinate scale.
     */
    public CommandSourceStack withLevel(ServerLevel level) { return with(source, worldPosition, rotation, level, permissionLevel, entity, silent); }

    // withSuppressedOutput
    public CommandSourceStack m_81324_() { return with(source, worldPosition, rotation, level, permissionLevel, entity, true); }

    // withMaximumPermission
    public CommandSourceStack m_81325_(int permission) {
        return permission <= permissionLevel ? this : with(source, worldPosition, rotation, level, permission, entity, silent);
    }

    // hasPermission
    @Override
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    // getPosition
    public Vec3 m_81371_() { return worldPosition; }

    // getLevel
    public ServerLevel m_81372_() { return level; }

    // getEntity
    public Entity m_81373_() { return entity; }

    // getRotation: x is pitch, y is yaw
    public Vec2 m_81376_() { return rotation; }

    // getServer
    public MinecraftServer m_81377_() { return server; }

    // getPlayer: the entity when it is a player, else null
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    public boolean isSilent() { return silent; }

    // sendSuccess: the supplier is only asked when someone will read it
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; in Minecraft a true value also broadcasts the message to
        // operators when the game rules allow. Each accepted message is also stored in the
        // feedback list that all derived stacks share.
        if (silent || !source.acceptsSuccess()) return;
        Component text = message.get();
        feedback.add(new Feedback(text, false));
        source.sendSystemMessage(text);
    }

    // sendFailure
    public void m_81352_(Component message) {
        // Minecraft sends the failure styled red; this stub sends the component unchanged.
        if (silent || !source.acceptsFailure()) return;
        feedback.add(new Feedback(message, true));
        source.sendSystemMessage(message);
    }

}

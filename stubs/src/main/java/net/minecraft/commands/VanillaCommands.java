// Stand-in for Minecraft 1.20.1 (not the real game): the few vanilla commands the jobs need, kept small.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class VanillaCommands {
    private VanillaCommands() { }

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // Unlike Minecraft's summon, this one does not check that the position is within spawnable
        // bounds. It does not finalize a mob's spawn when no tag is given. It loads the tag into
        // the new entity directly rather than through the entity type's recursive load, so
        // passengers in the tag are not created.
        d.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", new IdArgument()).suggests(ids(BuiltInRegistries.ENTITY_TYPE))
                        .executes(c -> summon(c, c.getSource().m_81371_(), null))
                        .then(Commands.m_82129_("pos", new CoordinatesArgument(true))
                                .executes(c -> summon(c, pos(c, "pos"), null))
                                .then(Commands.m_82129_("nbt", new NbtArgument())
                                        .executes(c -> summon(c, pos(c, "pos"), c.getArgument("nbt", CompoundTag.class)))))));
        d.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
                .executes(c -> kill(c, List.of(self(c))))
                .then(Commands.m_82129_("targets", new SelectorArgument()).executes(c -> kill(c, entities(c, "targets")))));
        for (String name : new String[] {"tp", "teleport"}) {
            // Only a location or a destination entity follows each form; Minecraft's rotation and
            // facing arguments are absent.
            d.register(Commands.m_82127_(name).requires(s -> s.m_6761_(2))
                    .then(Commands.m_82129_("location", new CoordinatesArgument(true))
                            .executes(c -> teleport(c, List.of(self(c)), pos(c, "location"), null)))
                    .then(Commands.m_82129_("destination", new SelectorArgument())
                            .executes(c -> teleport(c, List.of(self(c)), null, one(c, "destination"))))
                    .then(Commands.m_82129_("targets", new SelectorArgument())
                            .then(Commands.m_82129_("location", new CoordinatesArgument(true))
                                    .executes(c -> teleport(c, entities(c, "targets"), pos(c, "location"), null)))
                            .then(Commands.m_82129_("destination", new SelectorArgument())
                                    .executes(c -> teleport(c, entities(c, "targets"), null, one(c, "destination"))))));
        }
        // execute in <dimension> run <command>: the rest runs from the same place in that dimension
        d.register(Commands.m_82127_("execute").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("in")
                        .then(Commands.m_82129_("dimension", new IdArgument())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82981_(c.getSource().m_81377_().levels().keySet().stream().map(k -> k.m_135782_().toString()), b))
                                .then(Commands.m_82127_("run").redirect(d.getRoot(), c -> {
                                    // Only in … run is registered under execute, unlike
                                    // Minecraft's many subcommands. The source keeps its position
                                    // unscaled in the new level.
                                    ResourceLocation id = c.getArgument("dimension", ResourceLocation.class);
                                    ServerLevel level = c.getSource().m_81377_().m_129880_(
                                            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.DIMENSION, id));
                                    if (level == null) throw fail("Unknown dimension: " + id);
                                    return c.getSource().withLevel(level);
                                })))));
        // Any item takes a count up to 6400, while Minecraft caps it at one hundred of the item's
        // maximum stack size; no item tag is parsed.
        d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", new SelectorArgument())
                        .then(Commands.m_82129_("item", new IdArgument()).suggests(ids(BuiltInRegistries.ITEM))
                                .executes(c -> give(c, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 6400))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        // Only a block id is read and its default state placed. Minecraft's block state
        // properties, block tag and destroy, keep or replace mode are not parsed.
        d.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("pos", new CoordinatesArgument(false))
                        .then(Commands.m_82129_("block", new IdArgument()).suggests(ids(BuiltInRegistries.BLOCK))
                                .executes(VanillaCommands::setblock))));
        d.register(Commands.m_82127_("time").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82127_("day").executes(c -> setTime(c, 1000)))
                        .then(Commands.m_82127_("noon").executes(c -> setTime(c, 6000)))
                        .then(Commands.m_82127_("night").executes(c -> setTime(c, 13000)))
                        .then(Commands.m_82127_("midnight").executes(c -> setTime(c, 18000)))
                        .then(Commands.m_82129_("time", new TimeArgument()).executes(c -> setTime(c, c.getArgument("time", Integer.class)))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("time", new TimeArgument()).executes(c -> addTime(c, c.getArgument("time", Integer.class)))))
                .then(Commands.m_82127_("query")
                        .then(Commands.m_82127_("daytime").executes(c -> query(c, "daytime", c.getSource().m_81372_().getDayTime() % 24000L)))
                        .then(Commands.m_82127_("gametime").executes(c -> query(c, "gametime", c.getSource().m_81372_().m_46467_())))
                        .then(Commands.m_82127_("day").executes(c -> query(c, "day", c.getSource().m_81372_().getDayTime() / 24000L)))));
        var difficulty = Commands.m_82127_("difficulty").requires(s -> s.m_6761_(2)).executes(c -> {
            Difficulty now = c.getSource().m_81377_().difficulty();
            c.getSource().m_288197_(() -> Component.m_237113_("The difficulty is " + now.key()), false);
            return now.id();
        });
        for (Difficulty diff : Difficulty.values()) {
            difficulty.then(Commands.m_82127_(diff.key()).executes(c -> {
                MinecraftServer server = c.getSource().m_81377_();
                if (server.difficulty() == diff) throw fail("the difficulty is " + diff.key() + " already");
                server.m_129827_(diff, true);
                c.getSource().m_288197_(() -> Component.m_237113_("The difficulty has been set to " + diff.key()), true);
                return 0;
            }));
        }
        d.register(difficulty);
        var gamemode = Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2));
        for (GameType mode : GameType.values()) {
            String key = mode.name().toLowerCase(Locale.ROOT);
            gamemode.then(Commands.m_82127_(key)
                    .executes(c -> gamemode(c, List.of(selfPlayer(c)), mode))
                    .then(Commands.m_82129_("target", new SelectorArgument()).executes(c -> gamemode(c, players(c, "target"), mode))));
        }
        d.register(gamemode);
    }

    // ---- command bodies ----

    private static int summon(CommandContext<CommandSourceStack> c, Vec3 pos, CompoundTag nbt) throws CommandSyntaxException {
        CommandSourceStack s = c.getSource();
        ResourceLocation id = c.getArgument("entity", ResourceLocation.class);
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw fail("Unknown entity type: " + id);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        ServerLevel level = s.m_81372_();
        Entity e = type.m_20615_(level);
        if (e == null) throw fail("Unable to summon entity");
        // The tag is applied through the entity's own load, then the entity is put at the position, keeping its rotation.
        if (nbt != null) e.load(nbt);
        e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
        if (!level.m_7967_(e)) throw fail("the entity could not be added to the level");
        s.m_288197_(() -> Component.m_237113_("Summoned new " + e.m_5446_().getString()), true);
        return 1;
    }

    private static int kill(CommandContext<CommandSourceStack> c, List<Entity> targets) {
        for (Entity e : targets) e.kill();
        String what = targets.size() == 1 ? targets.get(0).m_5446_().getString() : targets.size() + " entities";
        c.getSource().m_288197_(() -> Component.m_237113_("Killed " + what), true);
        return targets.size();
    }

    private static int teleport(CommandContext<CommandSourceStack> c, List<Entity> targets, Vec3 to, Entity dest) {
        ServerLevel level = dest != null ? (ServerLevel) dest.m_9236_() : c.getSource().m_81372_();
        Vec3 at = dest != null ? dest.m_20182_() : to;
        for (Entity e : targets) {
            if (e instanceof ServerPlayer p) {
                p.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), p.m_146909_());
            } else if (e.m_9236_() == level) {
                e.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            }
        }
        String who = targets.size() == 1 ? targets.get(0).m_5446_().getString() : targets.size() + " entities";
        String where = dest != null ? dest.m_5446_().getString()
                : String.format(Locale.ROOT, "%.2f, %.2f, %.2f", at.f_82479_, at.f_82480_, at.f_82481_);
        c.getSource().m_288197_(() -> Component.m_237113_("Teleported " + who + " to " + where), true);
        return targets.size();
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("item", ResourceLocation.class);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw fail("Unknown item '" + id + "'");
        Item item = BuiltInRegistries.ITEM.get(id);
        List<ServerPlayer> players = players(c, "targets");
        for (ServerPlayer p : players) {
            // The whole count goes into one stack, even beyond the item's maximum stack size;
            // Minecraft splits it into stacks of at most that size.
            ItemStack stack = new ItemStack(item, count);
            // What does not fit in the inventory is dropped at the player's feet.
            if (!p.m_150109_().m_36054_(stack) || !stack.m_41619_()) p.m_36176_(stack, false);
        }
        String who = players.size() == 1 ? players.get(0).m_5446_().getString() : players.size() + " players";
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + id + "] to " + who), true);
        return players.size();
    }

    private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("block", ResourceLocation.class);
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw fail("Unknown block type '" + id + "'");
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockPos pos = BlockPos.m_274446_(pos(c, "pos"));
        if (!c.getSource().m_81372_().m_7731_(pos, block.m_49966_(), 3)) throw fail("Could not set the block");
        c.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123344_()), true);
        return 1;
    }

    private static int setTime(CommandContext<CommandSourceStack> c, long time) {
        for (ServerLevel level : c.getSource().m_81377_().m_129785_()) level.setDayTime(time);
        c.getSource().m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
        return (int) (time % 24000L);
    }

    private static int addTime(CommandContext<CommandSourceStack> c, long amount) {
        for (ServerLevel level : c.getSource().m_81377_().m_129785_()) level.setDayTime(level.getDayTime() + amount);
        long now = c.getSource().m_81372_().getDayTime() % 24000L;
        c.getSource().m_288197_(() -> Component.m_237113_("Set the time to " + now), true);
        return (int) now;
    }

    private static int query(CommandContext<CommandSourceStack> c, String what, long value) {
        c.getSource().m_288197_(() -> Component.m_237113_("The " + what + " is " + value), false);
        // The cast is a plain narrowing. Minecraft takes the game time and the day count modulo
        // Integer.MAX_VALUE first, so large values differ.
        return (int) value;
    }

    private static int gamemode(CommandContext<CommandSourceStack> c, List<ServerPlayer> players, GameType mode) {
        String name = mode.name().toLowerCase(Locale.ROOT);
        for (ServerPlayer p : players) {
            if (p.m_143403_(mode)) {
                c.getSource().m_288197_(() -> Component.m_237113_("Set " + p.m_5446_().getString() + "'s game mode to " + name), true);
            }
        }
        // The result counts every matched player, including those already in the mode, who got no
        // message; Minecraft counts only the players whose mode changed.
        return players.size();
    }

    // ---- argument access ----

    private static Vec3 pos(CommandContext<CommandSourceStack> c, String name) {
        return c.getArgument(name, Coordinates.class).resolve(c.getSource());
    }

    private static List<Entity> entities(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        List<Entity> found = c.getArgument(name, Selector.class).resolve(c.getSource());
        if (found.isEmpty()) throw fail("No entity was found");
        return found;
    }

    private static Entity one(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        List<Entity> found = entities(c, name);
        if (found.size() > 1) throw fail("the selector matches more than one entity");
        return found.get(0);
    }

    private static List<ServerPlayer> players(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : c.getArgument(name, Selector.class).resolve(c.getSource())) if (e instanceof ServerPlayer p) out.add(p);
        if (out.isEmpty()) throw fail("No player was found");
        return out;
    }

    private static Entity self(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity e = c.getSource().m_81373_();
        if (e == null) throw fail("only an entity can run this");
        return e;
    }

    private static ServerPlayer selfPlayer(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_230896_();
        if (p == null) throw fail("only a player can run this");
        return p;
    }

    private static CommandSyntaxException fail(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).create();
    }

    private static CommandSyntaxException fail(StringReader reader, String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    private static <T> SuggestionProvider<CommandSourceStack> ids(Registry<T> registry) {
        return (c, b) -> SharedSuggestionProvider.m_82981_(registry.keySet().stream().map(ResourceLocation::toString), b);
    }

    // ---- argument types ----

    /** A namespaced id such as minecraft:armor_stand. */
    static final class IdArgument implements ArgumentType<ResourceLocation> {
        @Override
        public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) reader.skip();
            String s = reader.getString().substring(start, reader.getCursor());
            ResourceLocation id = s.isEmpty() ? null : ResourceLocation.m_135820_(s);
            if (id == null) {
                reader.setCursor(start);
                throw fail(reader, "Invalid or unknown id");
            }
            return id;
        }
    }

    /** Three coordinates, each absolute or relative to the source (~). */
    record Coordinates(double[] value, boolean[] relative) {
        Vec3 resolve(CommandSourceStack s) {
            Vec3 base = s.m_81371_();
            return new Vec3(relative[0] ? base.f_82479_ + value[0] : value[0], relative[1] ? base.f_82480_ + value[1] : value[1],
                    relative[2] ? base.f_82481_ + value[2] : value[2]);
        }
    }

    static final class CoordinatesArgument implements ArgumentType<Coordinates> {
        private final boolean centerIntegers;

        /** With centerIntegers, a whole-number x or z means the middle of that block (x + 0.5). */
        CoordinatesArgument(boolean centerIntegers) { this.centerIntegers = centerIntegers; }

        @Override
        public Coordinates parse(StringReader reader) throws CommandSyntaxException {
            double[] v = new double[3];
            boolean[] rel = new boolean[3];
            for (int i = 0; i < 3; i++) {
                if (i > 0) {
                    if (!reader.canRead() || reader.peek() != ' ') throw fail(reader, "three coordinates are needed");
                    reader.skip();
                }
                // Minecraft's ^ local coordinates are refused here.
                if (reader.canRead() && reader.peek() == '^') throw fail(reader, "^ coordinates are not taken here");
                if (reader.canRead() && reader.peek() == '~') {
                    rel[i] = true;
                    reader.skip();
                    if (reader.canRead() && reader.peek() != ' ') v[i] = reader.readDouble();
                } else {
                    int start = reader.getCursor();
                    v[i] = reader.readDouble();
                    boolean whole = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
                    if (centerIntegers && whole && i != 1) v[i] += 0.5;
                }
            }
            return new Coordinates(v, rel);
        }
    }

    /** Game time: ticks, or a number with d (days), s (seconds) or t (ticks). */
    static final class TimeArgument implements ArgumentType<Integer> {
        @Override
        public Integer parse(StringReader reader) throws CommandSyntaxException {
            float v = reader.readFloat();
            int scale = 1;
            if (reader.canRead() && reader.peek() != ' ') {
                char unit = reader.read();
                scale = switch (unit) {
                    case 'd' -> 24000;
                    case 's' -> 20;
                    case 't' -> 1;
                    default -> throw fail(reader, "Invalid unit");
                };
            }
            int ticks = Math.round(v * scale);
            if (ticks < 0) throw fail(reader, "Tick count must be non-negative");
            return ticks;
        }
    }

    /** A compound tag in text form, {Key:value,...}. */
    static final class NbtArgument implements ArgumentType<CompoundTag> {
        @Override
        public CompoundTag parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            if (!reader.canRead() || reader.peek() != '{') throw fail(reader, "Expected '{'");
            // Find the brace that closes the compound (quotes skipped), then hand that text to the tag parser.
            String s = reader.getString();
            int depth = 0;
            int i = start;
            for (; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '"' || ch == '\'') {
                    for (i++; i < s.length() && s.charAt(i) != ch; i++) if (s.charAt(i) == '\\') i++;
                } else if (ch == '{' || ch == '[') {
                    depth++;
                } else if ((ch == '}' || ch == ']') && --depth == 0) {
                    break;
                }
            }
            if (i >= s.length()) throw fail(reader, "Unclosed compound tag");
            try {
                CompoundTag tag = TagParser.parseTag(s.substring(start, i + 1));
                reader.setCursor(i + 1);
                return tag;
            } catch (IllegalArgumentException e) {
                throw fail(reader, "Invalid NBT: " + e.getMessage());
            }
        }
    }

    /** @s, @p, @a, @e or @r with [type=,tag=,name=,limit=,distance=,sort=], or a player name or UUID. */
    record Selector(char kind, String name, Map<String, String> filters) {
        List<Entity> resolve(CommandSourceStack s) throws CommandSyntaxException {
            MinecraftServer server = s.m_81377_();
            List<Entity> found = new ArrayList<>();
            if (kind == 0) {
                ServerPlayer p = server.m_6846_().getPlayerByName(name);
                if (p != null) found.add(p);
                else {
                    try {
                        UUID id = UUID.fromString(name);
                        for (ServerLevel level : server.m_129785_()) {
                            Entity e = level.m_8791_(id);
                            if (e != null) found.add(e);
                        }
                    } catch (IllegalArgumentException ignored) {
                        // neither a player name nor a UUID: nothing found
                    }
                }
                return found;
            }
            if (kind == 's') {
                if (s.m_81373_() != null) found.add(s.m_81373_());
            } else if (kind == 'e') {
                double r = 30_000_000;
                Vec3 p = s.m_81371_();
                // @e searches only the source's level, between heights -2048 and 4096. Minecraft's
                // @e searches every level unless a position or distance option limits it.
                found.addAll(s.m_81372_().m_6443_(Entity.class,
                        new AABB(p.f_82479_ - r, -2048, p.f_82481_ - r, p.f_82479_ + r, 4096, p.f_82481_ + r), e -> e.m_6084_()));
            } else {
                for (ServerPlayer pl : server.m_6846_().getPlayers()) {
                    if (kind == 'a' || pl.m_9236_() == s.m_81372_()) found.add(pl);
                }
            }
            found.removeIf(e -> !passes(e, s));
            Vec3 at = s.m_81371_();
            String sort = filters.getOrDefault("sort", kind == 'p' ? "nearest" : "arbitrary");
            switch (sort) {
                case "nearest" -> found.sort(Comparator.comparingDouble(e -> e.m_20238_(at)));
                case "furthest" -> found.sort(Comparator.comparingDouble(e -> -e.m_20238_(at)));
                case "random" -> java.util.Collections.shuffle(found, new Random());
                default -> { }
            }
            if (kind == 'r' && !filters.containsKey("sort")) java.util.Collections.shuffle(found, new Random());
            int limit = filters.containsKey("limit") ? Integer.parseInt(filters.get("limit")) : (kind == 'p' || kind == 'r') ? 1 : Integer.MAX_VALUE;
            return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
        }

        private boolean passes(Entity e, CommandSourceStack s) {
            for (Map.Entry<String, String> f : filters.entrySet()) {
                String v = f.getValue();
                boolean not = v.startsWith("!");
                if (not) v = v.substring(1);
                boolean ok = switch (f.getKey()) {
                    case "type" -> {
                        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.m_7981_(e.m_6095_());
                        ResourceLocation want = ResourceLocation.m_135820_(v);
                        yield id != null && id.equals(want);
                    }
                    case "tag" -> v.isEmpty() ? e.m_19880_().isEmpty() : e.m_19880_().contains(v);
                    case "name" -> e.m_7755_().getString().equals(v);
                    case "distance" -> inRange(Math.sqrt(e.m_20238_(s.m_81371_())), v);
                    // Keys other than these four pass every entity, so an unknown option is
                    // silently ignored, whereas Minecraft rejects it while parsing; limit and sort
                    // are applied in resolve.
                    default -> true;
                };
                if (ok == not) return false;
            }
            return true;
        }

        private static boolean inRange(double d, String range) {
            int dots = range.indexOf("..");
            if (dots < 0) return Math.abs(d - Double.parseDouble(range)) < 1e-6;
            String lo = range.substring(0, dots), hi = range.substring(dots + 2);
            return (lo.isEmpty() || d >= Double.parseDouble(lo)) && (hi.isEmpty() || d <= Double.parseDouble(hi));
        }
    }

    static final class SelectorArgument implements ArgumentType<Selector> {
        @Override
        public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
            List<String> options = new ArrayList<>(List.of("@s", "@p", "@a", "@e", "@r"));
            if (context.getSource() instanceof CommandSourceStack s) {
                for (ServerPlayer p : s.m_81377_().m_6846_().getPlayers()) options.add(p.m_36316_().getName());
            }
            return SharedSuggestionProvider.m_82970_(options, builder);
        }

        @Override
        public Selector parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            if (reader.canRead() && reader.peek() == '@') {
                reader.skip();
                if (!reader.canRead() || "spaer".indexOf(reader.peek()) < 0) {
                    reader.setCursor(start);
                    throw fail(reader, "Unknown selector type");
                }
                char kind = reader.read();
                Map<String, String> filters = new LinkedHashMap<>();
                if (reader.canRead() && reader.peek() == '[') {
                    reader.skip();
                    while (reader.canRead() && reader.peek() != ']') {
                        String key = reader.readUnquotedString();
                        reader.skipWhitespace();
                        reader.expect('=');
                        reader.skipWhitespace();
                        StringBuilder value = new StringBuilder();
                        if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) value.append(reader.readQuotedString());
                        else while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') value.append(reader.read());
                        filters.put(key, value.toString().trim());
                        reader.skipWhitespace();
                        if (reader.canRead() && reader.peek() == ',') reader.skip();
                    }
                    reader.expect(']');
                }
                return new Selector(kind, null, filters);
            }
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw fail(reader, "Expected a player name or selector");
            return new Selector((char) 0, name, Map.of());
        }
    }
}

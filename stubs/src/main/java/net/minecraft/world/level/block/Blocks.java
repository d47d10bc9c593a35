// Stand-in for Minecraft 1.20.1 (not the real game): the vanilla blocks the mod names (plus the few the plain terrain uses), registered on class init (their tags live in BlockTags).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import static net.minecraft.world.level.block.Block.m_49796_;

public final class Blocks {
    private Blocks() {}

    public static final Block f_50016_ = reg("air", shaped(p().air().m_60910_(), Shapes.m_83040_()));
    public static final Block f_50069_ = reg("stone", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_49990_ = reg("water", new LiquidBlock("water", p().m_60913_(100F, 100F)));
    public static final Block f_49991_ = reg("lava", new LiquidBlock("lava", p().m_60913_(100F, 100F).m_60953_(s -> 15)));
    public static final Block f_49994_ = reg("gravel", new Block(p().m_60913_(0.6F, 0.6F)));
    public static final Block f_49998_ = reg("nether_gold_ore", new Block(p().m_60913_(3F, 3F)));
    /**
     * Both mushrooms use the shared 8-wide, 12-high plant box here; the game's mushroom outline is
     * 6 wide and 6 high.
     */
    public static final Block f_50072_ = reg("brown_mushroom", shaped(p().m_60910_(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50073_ = reg("red_mushroom", shaped(p().m_60910_(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50074_ = reg("gold_block", new Block(p().m_60913_(3F, 6F)));
    public static final Block f_50079_ = reg("mossy_cobblestone", new Block(p().m_60913_(2F, 6F)));
    public static final Block f_50080_ = reg("obsidian", new Block(p().m_60913_(50F, 1200F)));
    /**
     * Fire is a plain block here with an empty outline and no age state or spreading; the game's
     * fire has an age state and a one-pixel floor outline.
     */
    public static final Block f_50083_ = reg("fire", shaped(p().m_60910_().replaceable().m_60953_(s -> 15), Shapes.m_83040_()));
    /**
     * Soul fire gives light 15 here, where the game's soul fire gives 10; like fire above, its
     * outline is empty instead of the game's one-pixel floor.
     */
    public static final Block f_50084_ = reg("soul_fire", shaped(p().m_60910_().replaceable().m_60953_(s -> 15), Shapes.m_83040_()));
    public static final Block f_50087_ = reg("chest", new ChestBlock(p().m_60978_(2.5F)));
    public static final Block f_50091_ = reg("crafting_table", new Block(p().m_60913_(2.5F, 2.5F)));
    public static final Block f_50129_ = reg("clay", new Block(p().m_60913_(0.6F, 0.6F)));
    public static final Block f_50134_ = reg("netherrack", new Block(p().m_60913_(0.4F, 0.4F)));
    public static final Block f_50135_ = reg("soul_sand", new Block(p().m_60913_(0.5F, 0.5F)));
    public static final Block f_50136_ = reg("soul_soil", new Block(p().m_60913_(0.5F, 0.5F)));
    public static final Block f_50137_ = reg("basalt", new RotatedPillarBlock(p().m_60913_(1.25F, 4.2F)));
    public static final Block f_50138_ = reg("polished_basalt", new RotatedPillarBlock(p().m_60913_(1.25F, 4.2F)));
    public static final Block f_50141_ = reg("glowstone", new Block(p().m_60913_(0.3F, 0.3F).m_60953_(s -> 15)));
    public static final Block f_50155_ = reg("ladder", new LadderBlock(p().m_60978_(0.4F).m_60955_()));
    public static final Block f_50184_ = reg("chain", new ChainBlock(p().m_60913_(5F, 6F).m_60955_()));
    /**
     * Vine breaks instantly here, with strength 0 from p(), while the game gives it strength 0.2.
     */
    public static final Block f_50191_ = reg("vine", new VineBlock(p().m_60910_().replaceable().m_60977_()));
    public static final Block f_50194_ = reg("stone_brick_stairs", new StairBlock(p().m_60913_(1.5F, 6F)));
    public static final Block f_50196_ = reg("lily_pad", shaped(p().m_60955_(), m_49796_(1, 0, 1, 15, 1.5, 15)));
    public static final Block f_50210_ = reg("purple_stained_glass", new Block(p().m_60978_(0.3F).m_60955_()));
    public static final Block f_50214_ = reg("red_stained_glass", new Block(p().m_60978_(0.3F).m_60955_()));
    public static final Block f_50222_ = reg("stone_bricks", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50223_ = reg("mossy_stone_bricks", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50224_ = reg("cracked_stone_bricks", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50225_ = reg("chiseled_stone_bricks", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50259_ = reg("end_stone", new Block(p().m_60913_(3F, 9F)));
    public static final Block f_50282_ = reg("chiseled_quartz_block", new Block(p().m_60913_(0.8F, 0.8F)));
    public static final Block f_50283_ = reg("quartz_pillar", new RotatedPillarBlock(p().m_60913_(0.8F, 0.8F)));
    public static final Block f_50284_ = reg("quartz_stairs", new StairBlock(p().m_60913_(0.8F, 0.8F)));
    public static final Block f_50331_ = reg("nether_quartz_ore", new Block(p().m_60913_(3F, 3F)));
    public static final Block f_50386_ = reg("sea_lantern", new Block(p().m_60913_(0.3F, 0.3F).m_60953_(s -> 15)));
    public static final Block f_50411_ = reg("stone_brick_slab", new SlabBlock(p().m_60913_(2F, 6F)));
    /**
     * Grass block is a plain block here, with no snowy property, unlike the game's.
     */
    public static final Block f_50440_ = reg("grass_block", new Block(p().m_60913_(0.6F, 0.6F)));
    public static final Block f_50443_ = reg("end_stone_bricks", new Block(p().m_60913_(3F, 9F)));
    public static final Block f_50450_ = reg("magma_block", new Block(p().m_60913_(0.5F, 0.5F).m_60953_(s -> 3)));
    public static final Block f_50451_ = reg("nether_wart_block", new Block(p().m_60913_(1F, 1F)));
    public static final Block f_50452_ = reg("red_nether_bricks", new Block(p().m_60913_(2F, 6F)));
    public static final Block f_50453_ = reg("bone_block", new RotatedPillarBlock(p().m_60913_(2F, 2F)));
    public static final Block f_50470_ = reg("smooth_stone", new Block(p().m_60913_(2F, 6F)));
    public static final Block f_50472_ = reg("smooth_quartz", new Block(p().m_60913_(2F, 6F)));
    public static final Block f_50489_ = reg("end_rod", new EndRodBlock(p().m_60955_().m_60953_(s -> 14)));
    public static final Block f_50493_ = reg("dirt", new Block(p().m_60913_(0.5F, 0.5F)));
    public static final Block f_50500_ = reg("purple_concrete", new Block(p().m_60913_(1.8F, 1.8F)));
    public static final Block f_50501_ = reg("blue_concrete", new Block(p().m_60913_(1.8F, 1.8F)));
    public static final Block f_50546_ = reg("coarse_dirt", new Block(p().m_60913_(0.5F, 0.5F)));
    /**
     * Walls here are plain blocks whose outline is one fixed post box 24 high, with no connection
     * or waterlogged states; in the game the post outline is 16 high, 24 is only the collision
     * height, and connections change the shape.
     */
    public static final Block f_50607_ = reg("mossy_stone_brick_wall", shaped(p().m_60913_(1.5F, 6F).m_60955_(), m_49796_(4, 0, 4, 12, 24, 12)));
    public static final Block f_50618_ = reg("barrel", new BarrelBlock(p().m_60978_(2.5F)));
    public static final Block f_50624_ = reg("lectern", new LecternBlock(p().m_60978_(2.5F)));
    public static final Block JUKEBOX = reg("jukebox", new JukeboxBlock(p().m_60913_(2F, 6F)));
    public static final Block f_50631_ = reg("mossy_stone_brick_stairs", new StairBlock(p().m_60913_(1.5F, 6F)));
    public static final Block f_50645_ = reg("mossy_stone_brick_slab", new SlabBlock(p().m_60913_(1.5F, 6F)));
    public static final Block f_50647_ = reg("mossy_cobblestone_slab", new SlabBlock(p().m_60913_(2F, 6F)));
    public static final Block f_50652_ = reg("cobblestone", new Block(p().m_60913_(2F, 6F)));
    public static final Block f_50653_ = reg("twisting_vines_plant", shaped(p().m_60910_(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50654_ = reg("crimson_roots", shaped(p().m_60910_().replaceable(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50655_ = reg("crimson_planks", new Block(p().m_60913_(2F, 3F)));
    public static final Block f_50657_ = reg("crimson_slab", new SlabBlock(p().m_60913_(2F, 3F)));
    /**
     * The fence works the same way: one 4-wide post box 24 high, where the game's fence connects
     * to neighbours and its post outline is only 16 high.
     */
    public static final Block f_50661_ = reg("crimson_fence", shaped(p().m_60913_(2F, 3F).m_60955_(), m_49796_(6, 0, 6, 10, 24, 10)));
    public static final Block f_50663_ = reg("crimson_trapdoor", new TrapDoorBlock(p().m_60978_(3F).m_60955_()));
    public static final Block f_50681_ = reg("lantern", new LanternBlock(p().m_60978_(3.5F).m_60955_().m_60953_(s -> 15)));
    public static final Block f_50682_ = reg("soul_lantern", new LanternBlock(p().m_60978_(3.5F).m_60955_().m_60953_(s -> 10)));
    public static final Block f_50683_ = reg("campfire", new CampfireBlock(p().m_60978_(2F).m_60955_()));
    public static final Block f_50686_ = reg("warped_stem", new RotatedPillarBlock(p().m_60913_(2F, 2F)));
    public static final Block f_50688_ = reg("warped_hyphae", new RotatedPillarBlock(p().m_60913_(2F, 2F)));
    public static final Block f_50690_ = reg("warped_nylium", new Block(p().m_60913_(0.4F, 0.4F)));
    public static final Block f_50691_ = reg("warped_fungus", shaped(p().m_60910_(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50692_ = reg("warped_wart_block", new Block(p().m_60913_(1F, 1F)));
    public static final Block f_50693_ = reg("warped_roots", shaped(p().m_60910_().replaceable(), m_49796_(4, 0, 4, 12, 12, 12)));
    /**
     * The game gives fungi a 9-high outline and nether sprouts a full-width, 3-high one; here all
     * these plants share the 12-high plant box.
     */
    public static final Block f_50694_ = reg("nether_sprouts", shaped(p().m_60910_().replaceable(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50695_ = reg("crimson_stem", new RotatedPillarBlock(p().m_60913_(2F, 2F)));
    public static final Block f_50696_ = reg("stripped_crimson_stem", new RotatedPillarBlock(p().m_60913_(2F, 2F)));
    public static final Block f_50697_ = reg("crimson_hyphae", new RotatedPillarBlock(p().m_60913_(2F, 2F)));
    public static final Block f_50699_ = reg("crimson_nylium", new Block(p().m_60913_(0.4F, 0.4F)));
    public static final Block f_50700_ = reg("crimson_fungus", shaped(p().m_60910_(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50701_ = reg("shroomlight", new Block(p().m_60913_(1F, 1F).m_60953_(s -> 15)));
    public static final Block f_50702_ = reg("weeping_vines", shaped(p().m_60910_(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50703_ = reg("weeping_vines_plant", shaped(p().m_60910_(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50704_ = reg("twisting_vines", shaped(p().m_60910_(), m_49796_(4, 0, 4, 12, 12, 12)));
    public static final Block f_50706_ = reg("gilded_blackstone", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50708_ = reg("polished_blackstone_slab", new SlabBlock(p().m_60913_(2F, 6F)));
    public static final Block f_50711_ = reg("polished_blackstone_wall", shaped(p().m_60913_(2F, 6F).m_60955_(), m_49796_(4, 0, 4, 12, 24, 12)));
    public static final Block f_50714_ = reg("quartz_bricks", new Block(p().m_60913_(0.8F, 0.8F)));
    public static final Block f_50722_ = reg("ancient_debris", new Block(p().m_60913_(30F, 1200F)));
    /**
     * Crying obsidian's blast resistance is 50 here; the game gives it 1200, like obsidian.
     */
    public static final Block f_50723_ = reg("crying_obsidian", new Block(p().m_60913_(50F, 50F).m_60953_(s -> 10)));
    public static final Block f_50730_ = reg("blackstone", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50734_ = reg("polished_blackstone", new Block(p().m_60913_(2F, 6F)));
    public static final Block f_50735_ = reg("polished_blackstone_bricks", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50736_ = reg("cracked_polished_blackstone_bricks", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50737_ = reg("chiseled_polished_blackstone", new Block(p().m_60913_(1.5F, 6F)));
    public static final Block f_50738_ = reg("polished_blackstone_brick_slab", new SlabBlock(p().m_60913_(2F, 6F)));
    public static final Block f_50739_ = reg("polished_blackstone_brick_stairs", new StairBlock(p().m_60913_(1.5F, 6F)));
    public static final Block f_50740_ = reg("polished_blackstone_brick_wall", shaped(p().m_60913_(1.5F, 6F).m_60955_(), m_49796_(4, 0, 4, 12, 24, 12)));
    /**
     * Glow lichen breaks instantly here; in the game its strength is 0.2.
     */
    public static final Block f_152475_ = reg("glow_lichen", new MultifaceBlock(p().m_60910_().replaceable().m_60953_(s -> 7)));
    public static final Block f_152482_ = reg("candle", new CandleBlock(p().m_60978_(0.1F).m_60955_()));
    public static final Block f_152490_ = reg("amethyst_block", new Block(p().m_60913_(1.5F, 1.5F)));
    public static final Block f_152492_ = reg("amethyst_cluster", new AmethystClusterBlock(p().m_60978_(1.5F).m_60955_().m_60953_(s -> 5)));
    public static final Block f_152497_ = reg("calcite", new Block(p().m_60913_(0.75F, 0.75F)));
    public static final Block f_152519_ = reg("purple_candle", new CandleBlock(p().m_60978_(0.1F).m_60955_()));
    public static final Block f_152523_ = reg("red_candle", new CandleBlock(p().m_60978_(0.1F).m_60955_()));
    public static final Block f_152543_ = reg("moss_carpet", shaped(p().m_60978_(0.1F), m_49796_(0, 0, 0, 16, 1, 16)));
    public static final Block f_152544_ = reg("moss_block", new Block(p().m_60913_(0.1F, 0.1F)));
    public static final Block f_152550_ = reg("deepslate", new RotatedPillarBlock(p().m_60913_(3F, 6F)));
    public static final Block f_152551_ = reg("cobbled_deepslate", new Block(p().m_60913_(3.5F, 6F)));
    public static final Block f_152555_ = reg("polished_deepslate", new Block(p().m_60913_(3.5F, 6F)));
    public static final Block f_152557_ = reg("polished_deepslate_slab", new SlabBlock(p().m_60913_(3.5F, 6F)));
    public static final Block f_152559_ = reg("deepslate_tiles", new Block(p().m_60913_(3.5F, 6F)));
    public static final Block f_152560_ = reg("deepslate_tile_stairs", new StairBlock(p().m_60913_(3.5F, 6F)));
    public static final Block f_152561_ = reg("deepslate_tile_slab", new SlabBlock(p().m_60913_(3.5F, 6F)));
    public static final Block f_152562_ = reg("deepslate_tile_wall", shaped(p().m_60913_(3.5F, 6F).m_60955_(), m_49796_(4, 0, 4, 12, 24, 12)));
    public static final Block f_152589_ = reg("deepslate_bricks", new Block(p().m_60913_(3.5F, 6F)));
    public static final Block f_152593_ = reg("chiseled_deepslate", new Block(p().m_60913_(3.5F, 6F)));
    public static final Block f_152597_ = reg("smooth_basalt", new Block(p().m_60913_(1.25F, 4.2F)));
    public static final Block f_220833_ = reg("mangrove_roots", shaped(p().m_60978_(0.7F).m_60955_(), Shapes.m_83144_()));
    public static final Block f_220834_ = reg("muddy_mangrove_roots", new RotatedPillarBlock(p().m_60913_(0.7F, 0.7F)));
    public static final Block f_220843_ = reg("packed_mud", new Block(p().m_60913_(1F, 3F)));
    public static final Block f_220844_ = reg("mud_bricks", new Block(p().m_60913_(1.5F, 3F)));
    public static final Block f_220859_ = reg("ochre_froglight", new Block(p().m_60913_(0.3F, 0.3F).m_60953_(s -> 15)));
    public static final Block f_220864_ = reg("mud", mud(p().m_60978_(0.5F)));
    public static final Block BEDROCK = reg("bedrock", new Block(p().m_60913_(-1F, 3600000F).m_222994_()));
    public static final Block NETHER_BRICKS = reg("nether_bricks", new Block(p().m_60913_(2F, 6F)));

    private static BlockBehaviour.Properties p() { return BlockBehaviour.Properties.m_284310_().m_60913_(0F, 0F); }

    private static Block reg(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, id, block); }
    /** A plain block with a fixed outline (and collision, unless the properties turn it off). */
    private static Block shaped(BlockBehaviour.Properties props, VoxelShape shape) {
        return new Block(props) {
            @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return shape; }
        };
    }
    /** Mud: a full outline but entities sink two pixels in. */
    private static Block mud(BlockBehaviour.Properties props) {
        return new Block(props) {
            @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
                return m_49796_(0, 0, 0, 16, 14, 16);
            }
        };
    }
}

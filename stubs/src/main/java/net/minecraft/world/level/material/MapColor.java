// Stand-in for Minecraft 1.20.1 (not the real game): a block's colour on maps, by id.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor f_283743_ = new MapColor(1);
    public static final MapColor f_283757_ = new MapColor(2);
    public static final MapColor f_283765_ = new MapColor(3);
    public static final MapColor f_283808_ = new MapColor(4);
    public static final MapColor f_283816_ = new MapColor(5);
    public static final MapColor f_283818_ = new MapColor(6);
    public static final MapColor f_283869_ = new MapColor(7);
    public static final MapColor f_283875_ = new MapColor(8);
    public static final MapColor f_283906_ = new MapColor(9);
    public static final MapColor f_283909_ = new MapColor(10);
    public static final MapColor f_283913_ = new MapColor(11);
    public static final MapColor f_283927_ = new MapColor(12);
    public static final MapColor f_283942_ = new MapColor(13);
    public static final MapColor f_283947_ = new MapColor(14);

    /**
     * Holds only an id and fifteen colours, while the game's MapColor also carries each colour's
     * RGB value.
     */
    public final int id;

    private MapColor(int id) { this.id = id; }
    @Override public String toString() { return "MapColor#" + id; }
}

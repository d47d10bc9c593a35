// Stand-in for Minecraft 1.20.1 (not the real game): the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity",
            List.of("position", "color", "uv0", "uv1", "uv2", "normal"));
    public static final VertexFormat f_85815_ = new VertexFormat("position_color", List.of("position", "color"));
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex", List.of("position", "uv0"));
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color", List.of("position", "uv0", "color"));
}

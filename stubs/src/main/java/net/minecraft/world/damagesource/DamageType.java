// Stand-in for Minecraft 1.20.1 (not the real game): a damage type as read from data/<ns>/damage_type/*.json.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

public record DamageType(String msgId, DamageScaling scaling, float exhaustion, String effects, String deathMessageType) {
    public DamageType(String msgId, DamageScaling scaling, float exhaustion) { this(msgId, scaling, exhaustion, "hurt", "default"); }
    public DamageType(String msgId, float exhaustion) { this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion); }

    /** Reads the JSON form: message_id, scaling, exhaustion and the optional effects / death_message_type. */
    public static DamageType fromJson(JsonObject json) {
        return new DamageType(json.get("message_id").getAsString(),
                DamageScaling.byId(json.get("scaling").getAsString()),
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0f,
                json.has("effects") ? json.get("effects").getAsString() : "hurt",
                json.has("death_message_type") ? json.get("death_message_type").getAsString() : "default");
    }
}

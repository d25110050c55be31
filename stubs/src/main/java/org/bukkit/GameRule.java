// Stand-in for the Bukkit API (org.bukkit.GameRule): the game rules of 1.15 with their value types and defaults.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GameRule<T> {
    private static final Map<String, GameRule<?>> RULES = new LinkedHashMap<>();
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = bool("announceAdvancements", true);
    public static final GameRule<Boolean> COMMAND_BLOCK_OUTPUT = bool("commandBlockOutput", true);
    public static final GameRule<Boolean> DISABLE_ELYTRA_MOVEMENT_CHECK = bool("disableElytraMovementCheck", false);
    public static final GameRule<Boolean> DISABLE_RAIDS = bool("disableRaids", false);
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = bool("doDaylightCycle", true);
    public static final GameRule<Boolean> DO_ENTITY_DROPS = bool("doEntityDrops", true);
    public static final GameRule<Boolean> DO_FIRE_TICK = bool("doFireTick", true);
    public static final GameRule<Boolean> DO_IMMEDIATE_RESPAWN = bool("doImmediateRespawn", false);
    public static final GameRule<Boolean> DO_INSOMNIA = bool("doInsomnia", true);
    public static final GameRule<Boolean> DO_LIMITED_CRAFTING = bool("doLimitedCrafting", false);
    public static final GameRule<Boolean> DO_MOB_LOOT = bool("doMobLoot", true);
    public static final GameRule<Boolean> DO_MOB_SPAWNING = bool("doMobSpawning", true);
    public static final GameRule<Boolean> DO_TILE_DROPS = bool("doTileDrops", true);
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = bool("doWeatherCycle", true);
    public static final GameRule<Boolean> DROWNING_DAMAGE = bool("drowningDamage", true);
    public static final GameRule<Boolean> FALL_DAMAGE = bool("fallDamage", true);
    public static final GameRule<Boolean> FIRE_DAMAGE = bool("fireDamage", true);
    public static final GameRule<Boolean> KEEP_INVENTORY = bool("keepInventory", false);
    public static final GameRule<Boolean> LOG_ADMIN_COMMANDS = bool("logAdminCommands", true);
    public static final GameRule<Boolean> MOB_GRIEFING = bool("mobGriefing", true);
    public static final GameRule<Boolean> NATURAL_REGENERATION = bool("naturalRegeneration", true);
    public static final GameRule<Boolean> REDUCED_DEBUG_INFO = bool("reducedDebugInfo", false);
    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = bool("sendCommandFeedback", true);
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = bool("showDeathMessages", true);
    public static final GameRule<Boolean> SPECTATORS_GENERATE_CHUNKS = bool("spectatorsGenerateChunks", true);
    public static final GameRule<Integer> MAX_ENTITY_CRAMMING = integer("maxEntityCramming", 24);
    public static final GameRule<Integer> MAX_COMMAND_CHAIN_LENGTH = integer("maxCommandChainLength", 65536);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = integer("randomTickSpeed", 3);
    public static final GameRule<Integer> SPAWN_RADIUS = integer("spawnRadius", 10);

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    private GameRule(String name, Class<T> type, T defaultValue) {
	this.name = name;
	this.type = type;
	this.defaultValue = defaultValue;
	RULES.put(name, this);
    }

    private static GameRule<Boolean> bool(String name, boolean def) {
	return new GameRule<>(name, Boolean.class, def);
    }

    private static GameRule<Integer> integer(String name, int def) {
	return new GameRule<>(name, Integer.class, def);
    }

    public String getName() {
	return name;
    }

    public Class<T> getType() {
	return type;
    }

    /** Not in the API: the vanilla default a new world starts with. */
    public T getDefault() {
	return defaultValue;
    }

    /**
     * A null name gives null in this stub, because the LinkedHashMap lookup simply misses, unlike
     * Bukkit, which rejects a null name with an exception.
     */
    public static GameRule<?> getByName(String name) {
	return RULES.get(name);
    }

    public static GameRule<?>[] values() {
	return RULES.values().toArray(new GameRule<?>[0]);
    }

    @Override
    public String toString() {
	return "GameRule{key=" + name + ", type=" + type + "}";
    }
}

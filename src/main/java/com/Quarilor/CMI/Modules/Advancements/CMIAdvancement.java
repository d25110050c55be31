/*
 * Builds and shows a one-off advancement. The builder turns display settings into advancement JSON
 * with a single impossible criterion. show loads that JSON under the key and awards the criterion
 * to the given players, then removes it a second later. The JSON is set only by build, so an
 * instance should come from builder(...).build() before show is called. Loading and removing go
 * through Bukkit's unsafe values.
 */
package com.Quarilor.CMI.Modules.Advancements;

import com.google.gson.JsonObject;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * An advancement the plugin registers on the server (for example for a toast), known by its key.
 */
public class CMIAdvancement {

    private final NamespacedKey id;

    public CMIAdvancement(NamespacedKey id) {
	this.id = id;
    }

    public NamespacedKey getId() {
	return id;
    }

    /**
     * Only build sets this field; an instance made with the plain constructor keeps it null.
     */
    private String json;

    public static AdvancementBuilder builder(NamespacedKey id) {
	return new AdvancementBuilder(id);
    }

    /**
     * Shows the advancement's toast to the players: it is loaded on the server, its criterion
     * awarded to each, and a second later revoked and the advancement taken off again.
     */
    public void show(Plugin plugin, Player... players) {
	// Any earlier advancement under the same key is cleared first, so the JSON loads fresh.
	Bukkit.getUnsafe().removeAdvancement(id);
	Advancement adv = Bukkit.getUnsafe().loadAdvancement(id, json);
	for (Player one : players)
	    one.getAdvancementProgress(adv).awardCriteria("impossible");
	// The delay of 20 ticks is one second.
	Bukkit.getScheduler().runTaskLater(plugin, () -> {
	    // The comparison is by identity: if a later show has loaded the key again within the
	    // second, the newer advancement is left alone.
	    if (Bukkit.getAdvancement(id) != adv)
		return;
	    for (Player one : players)
		one.getAdvancementProgress(adv).revokeCriteria("impossible");
	    Bukkit.getUnsafe().removeAdvancement(id);
	}, 20L);
    }

    /**
     * Builds the advancement's JSON: an impossible criterion awarded by the plugin only, and the
     * display with title, description, icon, frame and background.
     */
    public static class AdvancementBuilder {
	private final NamespacedKey id;
	private String title = "";
	private String description = "";
	/**
	 * Paper is the default icon when none is set.
	 */
	private String icon = "minecraft:paper";
	private int data = 0;
	private boolean announce = false;
	private boolean hidden = false;
	private boolean toast = true;
	private String background;
	private AdvancementManager.FrameType frame = AdvancementManager.FrameType.TASK;

	private AdvancementBuilder(NamespacedKey id) {
	    this.id = id;
	}

	public AdvancementBuilder title(String title) {
	    this.title = title;
	    return this;
	}

	public AdvancementBuilder description(String description) {
	    this.description = description;
	    return this;
	}

	public AdvancementBuilder icon(String icon) {
	    this.icon = icon;
	    return this;
	}

	public AdvancementBuilder data(int data) {
	    this.data = data;
	    return this;
	}

	public AdvancementBuilder announce(boolean announce) {
	    this.announce = announce;
	    return this;
	}

	public AdvancementBuilder hidden(boolean hidden) {
	    this.hidden = hidden;
	    return this;
	}

	public AdvancementBuilder toast(boolean toast) {
	    this.toast = toast;
	    return this;
	}

	public AdvancementBuilder background(String background) {
	    this.background = background;
	    return this;
	}

	public AdvancementBuilder frame(AdvancementManager.FrameType frame) {
	    this.frame = frame;
	    return this;
	}

	public CMIAdvancement build() {
	    JsonObject iconJson = new JsonObject();
	    iconJson.addProperty("item", icon);
	    // A data of 0 leaves the field out of the icon.
	    if (data != 0)
		iconJson.addProperty("data", data);
	    JsonObject display = new JsonObject();
	    JsonObject text = new JsonObject();
	    text.addProperty("text", title);
	    display.add("title", text);
	    text = new JsonObject();
	    text.addProperty("text", description);
	    display.add("description", text);
	    display.add("icon", iconJson);
	    // The JSON frame name is lower case, so GOAL becomes "goal".
	    display.addProperty("frame", frame.name().toLowerCase());
	    // The background is written only when one was set.
	    if (background != null)
		display.addProperty("background", background);
	    display.addProperty("announce_to_chat", announce);
	    display.addProperty("show_toast", toast);
	    display.addProperty("hidden", hidden);
	    JsonObject trigger = new JsonObject();
	    // Play never fulfils the impossible trigger, so the criterion is completed only by
	    // awardCriteria in show.
	    trigger.addProperty("trigger", "minecraft:impossible");
	    JsonObject criteria = new JsonObject();
	    criteria.add("impossible", trigger);
	    JsonObject root = new JsonObject();
	    root.add("criteria", criteria);
	    root.add("display", display);
	    CMIAdvancement adv = new CMIAdvancement(id);
	    // The JSON is kept as one compact string, such as
	    // {"criteria":{"impossible":{"trigger":"minecraft:impossible"}},"display":{...}}, ready to
	    // be loaded by show.
	    adv.json = root.toString();
	    return adv;
	}
    }
}

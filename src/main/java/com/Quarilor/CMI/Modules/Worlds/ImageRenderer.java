/*
 * Draws one image onto a Bukkit map canvas once per renderer, holding it by soft reference so the
 * garbage collector may reclaim it. The no-argument constructor reads LT_Craft.png from the
 * server's world container, stretched to 128 by 128. While the viewer holds a map, a cursor is
 * turned to match the player's yaw.
 */
package com.Quarilor.CMI.Modules.Worlds;

import com.Quarilor.CMI.CMI;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.SoftReference;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public class ImageRenderer extends MapRenderer {

    private SoftReference<BufferedImage> cacheImage;
    /**
     * Set after the first render attempt, even when the image was reclaimed, so later calls draw
     * nothing.
     */
    private boolean hasRendered = false;

    public ImageRenderer(BufferedImage map) {
	cacheImage = new SoftReference<BufferedImage>(map);
    }

    public ImageRenderer() {
	cacheImage = new SoftReference<BufferedImage>(getImage());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void render(MapView map, MapCanvas canvas, Player p) {
	int x, y;
	if (hasRendered)
	    return;

	if (cacheImage.get() == null) {
	    p.sendMessage(ChatColor.RED + "Attempted to render the image, but the cached image was null!");
	    hasRendered = true;
	    return;
	}

	BufferedImage image = cacheImage.get();
	// Centers on the 128-pixel canvas, e.g. width 100 gives x = 14; larger images clamp to 0.
	x = (128 - image.getWidth()) / 2;
	if (x < 0)
	    x = 0;
	y = (128 - image.getHeight()) / 2;
	if (y < 0)
	    y = 0;

	if (CMI.getInstance().getNMS().getItemInMainHand(p).getType() == Material.MAP) {
	    // Map cursor direction derived from the player's yaw
	    float playerYaw = p.getLocation().getYaw() + 15;
	    // Shifts yaw by 15 and wraps it into (0, 360]; yaw 90 becomes 105, and 105 / 24 gives
	    // cursor direction 4.
	    if (playerYaw > 180)
		playerYaw -= 360;
	    playerYaw += 360;
	    if (playerYaw > 360)
		playerYaw -= 360;

	    canvas.getCursors().addCursor(0, 0, (byte) (playerYaw / 24f));
	}

	canvas.drawImage(x, y, cacheImage.get());
	hasRendered = true;
    }

    public BufferedImage getImage() {
	// ImageIO's disk cache is turned off for the read, then the earlier setting is restored.
	boolean useCache = ImageIO.getUseCache();
	ImageIO.setUseCache(false);
	BufferedImage image = resize(new Dimension(128, 128));
	ImageIO.setUseCache(useCache);
	return image;
    }

    @SneakyThrows
    public BufferedImage resize(Dimension n) {
	BufferedImage inputImage = ImageIO.read(new File(Bukkit.getWorldContainer(), "LT_Craft.png"));
	BufferedImage output = new BufferedImage(n.width, n.height, BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = output.createGraphics();
	g.drawImage(inputImage, 0, 0, n.width, n.height, null);
	g.dispose();
	return output;
    }

}

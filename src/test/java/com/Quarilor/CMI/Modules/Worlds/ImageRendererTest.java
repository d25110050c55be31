/*
 * Checks that the map renderer loads the image file from the server folder and draws it onto the
 * canvas only on the first render call. It also checks that the image is scaled to the map width
 * and that one cursor is added. A hand-made MapCanvas puts each drawn image in a list and hands
 * out one shared cursor collection, so draws and cursors can be counted after two render calls.
 */
package com.Quarilor.CMI.Modules.Worlds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Quarilor.CMI.TestServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapCursorCollection;
import org.bukkit.map.MapView;
import org.junit.jupiter.api.Test;

/**
 * The renderer draws LT_Craft.png from the server folder, scaled to the map, once, with a cursor
 * for a player holding a map.
 */
class ImageRendererTest {

    @Test
    void drawsTheServerImageOnce() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.MAP));
	    // The 32 by 16 image is written before the renderer is built, so the file is already in
	    // the server folder at the first render.
	    ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", new File(ts.getDir(), "LT_Craft.png"));
	    List<Image> drawn = new ArrayList<>();
	    MapCursorCollection cursors = new MapCursorCollection();
	    // Only drawImage and getCursors record anything. Pixel calls are ignored, and the map view
	    // is null, like the null view passed to render.
	    MapCanvas canvas = new MapCanvas() {
		public MapView getMapView() {
		    return null;
		}

		public void setPixel(int x, int y, byte color) {
		}

		public byte getPixel(int x, int y) {
		    return 0;
		}

		public void drawImage(int x, int y, Image image) {
		    drawn.add(image);
		}

		public MapCursorCollection getCursors() {
		    return cursors;
		}
	    };
	    ImageRenderer r = new ImageRenderer();
	    r.render(null, canvas, alex);
	    r.render(null, canvas, alex);
	    // There are two render calls but only one drawn image, so the second call must not draw
	    // again. The 32-pixel-wide image comes back 128 wide.
	    assertEquals(1, drawn.size());
	    assertEquals(128, drawn.get(0).getWidth(null));
	    assertEquals(1, cursors.size());
	}
    }
}

// Stand-in for Minecraft's internal JSON helper (net.minecraft.server.v1_15_R1): leniently reads JSON text with a given Gson.
package net.minecraft.server.v1_15_R1;

import java.io.IOException;
import java.io.StringReader;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

public class ChatDeserializer {
    public static <T> T a(Gson gson, String json, Class<T> type) {
	JsonReader reader = new JsonReader(new StringReader(json));
	// Always lenient; Minecraft's three-argument form parses strictly.
	reader.setLenient(true);
	try {
	    return gson.getAdapter(type).read(reader);
	} catch (IOException e) {
	    throw new JsonParseException(e);
	}
    }
}

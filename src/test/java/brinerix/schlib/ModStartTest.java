/*
 * Reads fabric.mod.json from the test classpath and checks the mod id. It also checks that the
 * main and client entrypoint lists each name exactly the expected class. It then creates each
 * class through its no-argument constructor and calls its initializer. The test fails if either
 * class is missing, has the wrong initializer type, or throws while starting.
 */
package brinerix.schlib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void fabricCreatesAndCallsTheEntrypointsThatFabricModJsonNames() throws Exception {
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json"))).getAsJsonObject();
        assertEquals("schlib", mod.get("id").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");

        List<String> main = entrypoints.getAsJsonArray("main").asList().stream().map(JsonElement::getAsString).toList();
        List<String> client = entrypoints.getAsJsonArray("client").asList().stream().map(JsonElement::getAsString).toList();
        assertEquals(List.of("brinerix.schlib.Schlib"), main);
        assertEquals(List.of("brinerix.schlib.SchlibClient"), client);

        ((ModInitializer) Class.forName(main.get(0)).getDeclaredConstructor().newInstance()).onInitialize();
        ((ClientModInitializer) Class.forName(client.get(0)).getDeclaredConstructor().newInstance()).onInitializeClient();
    }
}

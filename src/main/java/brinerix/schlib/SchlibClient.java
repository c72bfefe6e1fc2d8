/*
 * Client entry point exposing the game client instance and one shared Theme as static fields, both
 * created when the class loads.
 */
package brinerix.schlib;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;

import brinerix.schlib.gui.theme.Theme;

public class SchlibClient implements ClientModInitializer {
    public static final Minecraft mc = Minecraft.getInstance();
    public static final Theme theme = new Theme();

    @Override
    public void onInitializeClient() {

    }

}

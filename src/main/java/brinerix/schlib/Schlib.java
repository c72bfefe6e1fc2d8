/*
 * Mod entry point that holds the shared mod ID and a logger named by it; onInitialize does no
 * work.
 */
package brinerix.schlib;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Schlib implements ModInitializer {
    public static final String MOD_ID = "schlib";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {

    }
}

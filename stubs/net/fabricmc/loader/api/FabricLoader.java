// Stand-in for Fabric Loader (the mod loader): the config folder is config/ under the working directory,
// which is the game folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    Path getConfigDir();

    static FabricLoader getInstance() {
        return () -> Path.of("config").toAbsolutePath();
    }
}

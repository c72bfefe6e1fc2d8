package brinerix.schlib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

import brinerix.schlib.annotations.Button;

import static brinerix.schlib.Schlib.LOGGER;

/**
 * Base class for user-managed configuration files.
 * Extend this class and annotate fields for the config screen.
 *
 * <h3>Example:</h3>
 * <pre>{@code
 * public class MyConfig extends ManagedConfig {
 *     public static final MyConfig INSTANCE = new MyConfig("mymod").load();
 *
 *     @Category(name = "General")
 *     public GeneralCategory general = new GeneralCategory();
 *
 *     public static class GeneralCategory {
 *         @Switch
 *         public boolean enableFeature = true;
 *     }
 * }
 * }</pre>
 *
 */
public abstract class ManagedConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    /**
     * Transient keeps these out of the JSON and stops copyFieldsFrom from overwriting them with
     * the deserialized instance's values.
     */
    private final transient Path configPath;
    private final transient String modId;

    /** Reserved key for storing version in JSON */
    private static final String VERSION_KEY = "__schlib_version";

    /**
     * Creates a new managed config.
     *
     * @param modId Your mod's ID (used for config file location)
     */
    public ManagedConfig(String modId) {
        this.modId = modId;
        // A mod ID of "mymod" resolves to mymod.json inside the Fabric config directory.
        this.configPath = FabricLoader.getInstance().getConfigDir().resolve(modId + ".json");
    }

    /**
     * Creates a new managed config with a custom filename.
     *
     * @param modId    Your mod's ID
     * @param fileName The config file name (including extension)
     */
    public ManagedConfig(String modId, String fileName) {
        this.modId = modId;
        // The name is used as given, so it must carry its own extension.
        this.configPath = FabricLoader.getInstance().getConfigDir().resolve(fileName);
    }

    /**
     * Override this to enable versioning and migration support.
     * Return 0 (default) to disable versioning.
     *
     * When schemas change, increment this version and override {@link #migrate}
     * to handle data migration from old formats.
     *
     * @return The current schema version (0 = no versioning)
     */
    protected int getCurrentVersion() {
        // Any value above 0 switches both load and save to the versioned format.
        return 0;
    }

    /**
     * Called when loading a config with an older version.
     * Override this to migrate data from old schemas.
     *
     * <p>Example:</p>
     * <pre>{@code
     * @Override
     * protected int getCurrentVersion() { return 2; }
     *
     * @Override
     * protected void migrate(JsonObject json, int fromVersion) {
     *     if (fromVersion < 2) {
     *         // Rename old field
     *         if (json.has("oldFieldName")) {
     *             json.add("newFieldName", json.remove("oldFieldName"));
     *         }
     *     }
     * }
     * }</pre>
     *
     * @param json        The raw JSON object to migrate
     * @param fromVersion The version being migrated from
     */
    protected void migrate(JsonObject json, int fromVersion) {
        // Default: no migration needed
    }

    /**
     * Loads the config from disk, or creates it if it doesn't exist.
     *
     * @return This config instance (for chaining)
     */
    public ManagedConfig load() {
        // A missing file is written out at once, so it exists after the first load.
        if (!Files.exists(configPath)) {
            // Save default config
            LOGGER.info("[{}] Config file not found, using defaults: {}", modId, configPath);
            save();
            return this;
        }

        try {
            String json = Files.readString(configPath);
            int currentVersion = getCurrentVersion();

            if (currentVersion > 0) {
                // Versioning enabled - check and migrate
                JsonObject jsonObj = JsonParser.parseString(json).getAsJsonObject();
                // A file without the key counts as version 0, so files written before versioning
                // are migrated from 0.
                int fileVersion = 0;

                if (jsonObj.has(VERSION_KEY)) {
                    fileVersion = jsonObj.get(VERSION_KEY).getAsInt();
                    // Removed before migrate and deserialization, so neither ever sees the key.
                    jsonObj.remove(VERSION_KEY);
                }

                // Migrate if needed
                if (fileVersion < currentVersion) {
                    LOGGER.info("[{}] Migrating config from v{} to v{}", modId, fileVersion, currentVersion);
                    migrate(jsonObj, fileVersion);
                }

                // Now deserialize
                ManagedConfig loaded = GSON.fromJson(jsonObj, getClass());
                if (loaded != null) {
                    // Copy all fields from loaded to this
                    copyFieldsFrom(loaded);
                    LOGGER.info("[{}] Config loaded from: {}", modId, configPath);
                }

                // Save with version if we migrated
                if (fileVersion < currentVersion) {
                    // Rewrites the file only after a migration, stamping it with the current
                    // version.
                    save();
                }
            } else {
                // No versioning - standard load
                ManagedConfig loaded = GSON.fromJson(json, getClass());
                // An empty file gives null here; defaults are kept and the file is left untouched.
                if (loaded == null) {
                    return this;
                }

                // Copy all fields from loaded to this
                copyFieldsFrom(loaded);
                LOGGER.info("[{}] Config loaded from: {}", modId, configPath);
            }
        } catch (Exception e) {
            // Reached on parse errors, a non-numeric version value, or any exception thrown by
            // migrate.
            LOGGER.error("[{}] Failed to load config from {}, using defaults", modId, configPath, e);
            // Keep the unreadable file as .bak, then save defaults to fix corrupted file
            try {
                // For example mymod.json is copied to mymod.json.bak, replacing an earlier backup.
                Files.copy(configPath, configPath.resolveSibling(configPath.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyError) {
                LOGGER.error("[{}] Failed to back up {}, leaving it in place", modId, configPath, copyError);
                // Without a backup, the file is not overwritten, so the user's only copy survives.
                return this;
            }
            // Overwrites the unreadable file with the current in-memory values.
            save();
        }

        return this;
    }

    /**
     * Saves the config to disk.
     *
     * @return This config instance (for chaining)
     */
    public ManagedConfig save() {
        try {
            Files.createDirectories(configPath.getParent());

            int currentVersion = getCurrentVersion();
            if (currentVersion > 0) {
                // Save with version header
                JsonObject jsonObj = (JsonObject) GSON.toJsonTree(this);
                // Added after serialization so it never needs a matching field; load strips it
                // again.
                jsonObj.addProperty(VERSION_KEY, currentVersion);
                Files.writeString(configPath, GSON.toJson(jsonObj));
            } else {
                Files.writeString(configPath, GSON.toJson(this));
            }

            LOGGER.info("[{}] Config saved to: {}", modId, configPath);
        } catch (IOException e) {
            LOGGER.error("[{}] Failed to save config to {}", modId, configPath, e);
        }
        return this;
    }

    /**
     * Gets the path to the config file.
     */
    public Path getConfigPath() {
        return configPath;
    }

    /**
     * Gets the mod ID for this config.
     */
    public String getModId() {
        return modId;
    }

    /**
     * Copies all non-static, non-transient fields from another config instance.
     * After copying, initializes any null transient Runnable fields (like button callbacks)
     * from a fresh instance since they can't be deserialized.
     */
    private void copyFieldsFrom(ManagedConfig other) {
        try {
            // Only fields declared on the concrete class are copied, not fields of an intermediate
            // superclass.
            for (Field field : getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(other);
                // A reference copy: nested category objects are shared with the loaded instance,
                // not cloned.
                field.set(this, value);
            }
            // After copying all fields, recursively initialize transient runnables
            initializeTransientRunnables();
        } catch (Exception e) {
            LOGGER.error("[{}] Failed to copy config fields", modId, e);
        }
    }

    /**
     * Recursively initializes transient Runnable fields that have become null.
     * This is needed because GSON doesn't deserialize transient fields,
     * but button annotations store their callbacks in transient fields.
     */
    private void initializeTransientRunnables() {
        try {
            for (Field categoryField : getClass().getDeclaredFields()) {
                if (Modifier.isStatic(categoryField.getModifiers()) || Modifier.isTransient(categoryField.getModifiers())) {
                    continue;
                }
                categoryField.setAccessible(true);
                Object categoryInstance = categoryField.get(this);
                if (categoryInstance == null) continue;

                Class<?> categoryClass = categoryInstance.getClass();
                // Only categories whose class is declared directly inside this config class are
                // scanned.
                if (categoryClass.getEnclosingClass() != null && categoryClass.getEnclosingClass().equals(getClass())) {
                    initializeTransientRunnablesInObject(categoryInstance, categoryClass);
                }
            }
        } catch (Exception e) {
            LOGGER.error("[{}] Failed to initialize transient runnables", modId, e);
        }
    }

    /**
     * Initializes all null transient Runnable fields in an object.
     */
    private void initializeTransientRunnablesInObject(Object instance, Class<?> clazz) throws Exception {
        for (Field field : clazz.getDeclaredFields()) {
            // Skip synthetic fields (like this$0)
            if (field.isSynthetic()) continue;

            field.setAccessible(true);

            // Check for transient Runnable fields with @Button annotation
            if (Modifier.isTransient(field.getModifiers()) &&
                field.isAnnotationPresent(Button.class) &&
                Runnable.class.isAssignableFrom(field.getType())) {
                Object currentValue = field.get(instance);
                // Only null callbacks are filled; one already set is kept.
                if (currentValue == null) {
                    // Create a fresh instance to get the default runnable,
                    // reusing the existing instance's enclosing instance
                    Object freshInstance = createFreshNestedInstance(instance, clazz);
                    if (freshInstance != null) {
                        Object defaultRunnable = field.get(freshInstance);
                        if (defaultRunnable != null) {
                            field.set(instance, defaultRunnable);
                        }
                    }
                }
            }

            // Recursively handle nested objects (inner classes)
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                // Recursion only enters types declared inside another class; top-level types such
                // as String or List are never walked.
                if (!field.getType().isPrimitive() && field.getType().getEnclosingClass() != null) {
                    Object nestedInstance = field.get(instance);
                    if (nestedInstance != null) {
                        initializeTransientRunnablesInObject(nestedInstance, nestedInstance.getClass());
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh instance of a nested class, using the existing instance's
     * enclosing instance, or this config if none is found.
     */
    private Object createFreshNestedInstance(Object existingInstance, Class<?> clazz) {
        try {
            Class<?> enclosingClass = clazz.getEnclosingClass();
            if (enclosingClass == null) return null;

            // Find the enclosing instance from the existing instance's synthetic field
            Object outerInstance = this;
            for (Field f : clazz.getDeclaredFields()) {
                // An inner class reaches its outer object through a synthetic field named this$N.
                // Static nested classes have none, so this config stays the outer instance.
                if (f.isSynthetic() && f.getName().startsWith("this$")) {
                    f.setAccessible(true);
                    outerInstance = f.get(existingInstance);
                    // Falls back to this config only when it fits the enclosing type.
                    if (outerInstance == null && enclosingClass.isInstance(this)) outerInstance = this;
                    break;
                }
            }

            // Matches the constructor of an inner class that takes its outer instance. Any other
            // constructor shape ends in the catch below and yields null.
            Constructor<?> constructor = clazz.getDeclaredConstructor(enclosingClass);
            constructor.setAccessible(true);
            return constructor.newInstance(outerInstance);
        } catch (Exception e) {
            LOGGER.error("[{}] Failed to create a fresh {}", modId, clazz.getName(), e);
            return null;
        }
    }
}

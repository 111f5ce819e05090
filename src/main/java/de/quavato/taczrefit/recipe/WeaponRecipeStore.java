/*
 * Keeps a server's editable crafting recipes and stat overrides in memory, keyed by "CATEGORY|id",
 * and writes them to disk and into a generated datapack. load takes the first file that exists
 * from a fixed list of locations, and moves any older plain-JSON store into the encrypted internal
 * store before deleting the visible copies. save writes a base snapshot if there is none, then the
 * internal store and an export in the config folder, and then rebuilds and enables the datapack.
 * The internal store and the exports hold the same RecipeFile JSON in the same magic|IV|ciphertext
 * AES-GCM layout, but they use different keys. Lock settings are a separate plain JSON file, read
 * again on every query.
 */
package de.quavato.taczrefit.recipe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import de.quavato.taczrefit.stats.EditableStatOverride;
import de.quavato.taczrefit.stats.StatFieldCatalog;
import de.quavato.taczrefit.stats.TaczStatDataService;
import de.quavato.taczrefit.util.StackCompat;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Each put and get passes entries through copy(), so the maps hold the objects that copy() returns
 * and never the caller's own references.
 */
public class WeaponRecipeStore {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "recipes.dat";
    private static final String LEGACY_FILE_NAME = "tacz_refit_recipes.json";
    private static final String DEFAULT_CONFIG_DIR = "tacz_refit";
    private static final String DEFAULT_CONFIG_FILE_NAME = "default_recipes.taczrefit";
    private static final String BASE_CONFIG_FILE_NAME = "base_recipes.taczrefit";
    private static final String LOCK_FILE_NAME = "modpack.lock";
    private static final String INTERNAL_DIR = ".tacz_refit";
    private static final String BACKEND_DIR = "backend";
    private static final String DATAPACK_NAME = "tacz_refit";
    private static final String ITEM_SCRAPPER_MOD_ID = "item_scrapper";
    /**
     * These five-byte headers tell an internal store from an export. They differ only in their
     * fourth byte, so startsWithMagic can tell the two formats apart before any decryption.
     */
    private static final byte[] STORE_MAGIC = new byte[]{84, 82, 70, 83, 1};
    private static final byte[] EXPORT_MAGIC = new byte[]{84, 82, 70, 69, 1};
    /**
     * A 12-byte IV and a 128-bit (16-byte) tag; decryptStore and decryptExport expect exactly
     * these sizes when they split a file.
     */
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;
    /**
     * One shared generator fills a new IV on every encryption, so writing the same JSON twice
     * gives different bytes.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    /**
     * LinkedHashMap keeps insertion order, so the JSON file, the datapack and the scrapper configs
     * list recipes in the order they were added. Putting again under an existing key replaces the
     * value but keeps its first position.
     */
    private final Map<String, EditableRecipe> recipes = new LinkedHashMap<>();
    /**
     * The lookup and removal methods build their keys as category.name() + "|" + entryId, so they
     * only find entries whose key() has that same form.
     */
    private final Map<String, EditableStatOverride> statOverrides;

    /**
     * Recipe-only form, used for empty stores and for the base snapshot, which carries no stat
     * overrides.
     */
    private WeaponRecipeStore(List<EditableRecipe> recipes) {
        this(recipes, List.of());
    }

    /**
     * When two entries share a key, the later one replaces the earlier one but stays in the
     * earlier one's place in the map.
     */
    private WeaponRecipeStore(List<EditableRecipe> recipes, List<EditableStatOverride> statOverrides) {
        recipes.forEach(recipe -> this.recipes.put(recipe.key(), recipe.copy()));
        this.statOverrides = new LinkedHashMap<>();
        statOverrides.forEach(override -> this.statOverrides.put(override.key(), override.copy()));
    }

    /**
     * The sources are checked in a fixed order and only the first that exists is read. For
     * example, if both the internal store and the serverconfig legacy file exist, the legacy file
     * is ignored and left on disk. When none exists, an empty store is returned and nothing is
     * written.
     */
    public static WeaponRecipeStore load(MinecraftServer server) {
        Path path = getStorePath(server);
        if (Files.exists(path)) {
            // An internal store that exists but cannot be read yields an empty store; the method
            // does not fall back to the later sources.
            return readInternalStore(server, path);
        } else {
            Path defaultConfigPath = getDefaultConfigImportPath(server);
            if (Files.exists(defaultConfigPath)) {
                return readDefaultConfigAndMigrate(server, defaultConfigPath);
            } else {
                Path visibleBackendPath = getVisibleBackendStorePath(server);
                if (Files.exists(visibleBackendPath)) {
                    return readStoreAndMigrate(server, visibleBackendPath);
                } else {
                    Path worldDataPath = getWorldDataStorePath(server);
                    if (Files.exists(worldDataPath)) {
                        return readStoreAndMigrate(server, worldDataPath);
                    } else {
                        Path configPath = getConfigStorePath(server);
                        if (Files.exists(configPath)) {
                            return readStoreAndMigrate(server, configPath);
                        } else {
                            Path legacyPath = getLegacyStorePath(server);
                            return Files.exists(legacyPath) ? readStoreAndMigrate(server, legacyPath) : new WeaponRecipeStore(List.of());
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads plain JSON. Gson returns null for an empty file, and fromRecipeFile turns that into an
     * empty store, as it does for read and syntax errors.
     */
    private static WeaponRecipeStore readStore(Path path) {
        try (Reader reader = Files.newBufferedReader(path)) {
            RecipeFile file = GSON.fromJson(reader, RecipeFile.class);
            return fromRecipeFile(file);
        } catch (IOException | JsonSyntaxException exception) {
            LOGGER.warn("Failed to read TACZ Refit recipe store at {}", path, exception);
            return new WeaponRecipeStore(List.of());
        }
    }

    /**
     * The whole file must decrypt before parsing. A wrong header, a wrong key or altered bytes all
     * end in the catch and give an empty store.
     */
    private static WeaponRecipeStore readInternalStore(MinecraftServer server, Path path) {
        try {
            byte[] encrypted = Files.readAllBytes(path);
            byte[] json = decryptStore(server, encrypted);
            RecipeFile file = GSON.fromJson(new String(json, StandardCharsets.UTF_8), RecipeFile.class);
            return fromRecipeFile(file);
        } catch (IOException | JsonSyntaxException | GeneralSecurityException exception) {
            LOGGER.warn("Failed to read encrypted TACZ Refit recipe store at {}", path, exception);
            return new WeaponRecipeStore(List.of());
        }
    }

    /**
     * The write and the cleanup run on whatever readStore returned, including the empty store it
     * gives after a read error.
     */
    private static WeaponRecipeStore readStoreAndMigrate(MinecraftServer server, Path legacyPath) {
        WeaponRecipeStore store = readStore(legacyPath);

        try {
            // The internal store is written before the cleanup, so an IOException during the write
            // skips the deletion and leaves the old visible file in place.
            store.writeInternalStore(server);
            cleanupVisibleStores(server);
        } catch (IOException exception) {
            LOGGER.warn("Failed to migrate TACZ Refit recipe store from {}", legacyPath, exception);
        }

        return store;
    }

    /**
     * An import with no recipes and no overrides is returned as is. cleanupVisibleStores never
     * deletes the default export, so the next load checks it again.
     */
    private static WeaponRecipeStore readDefaultConfigAndMigrate(MinecraftServer server, Path defaultConfigPath) {
        WeaponRecipeStore store = readExportStore(defaultConfigPath);
        if (!store.hasCustomizations()) {
            return store;
        } else {
            try {
                store.writeInternalStore(server);
                cleanupVisibleStores(server);
                LOGGER.info("Imported TACZ Refit default recipes from {}", defaultConfigPath);
            } catch (IOException exception) {
                LOGGER.warn("Failed to import TACZ Refit default recipes from {}", defaultConfigPath, exception);
            }

            return store;
        }
    }

    /**
     * Reads the shared export format used by the default and base config files. Read, decrypt and
     * parse failures all give an empty store.
     */
    private static WeaponRecipeStore readExportStore(Path path) {
        try {
            byte[] bytes = Files.readAllBytes(path);
            // Exports may be either encrypted or plain JSON
            byte[] json = startsWithMagic(bytes, EXPORT_MAGIC) ? decryptExport(bytes) : bytes;
            RecipeFile file = GSON.fromJson(new String(json, StandardCharsets.UTF_8), RecipeFile.class);
            return fromRecipeFile(file);
        } catch (IOException | JsonSyntaxException | GeneralSecurityException exception) {
            LOGGER.warn("Failed to read TACZ Refit default recipe export at {}", path, exception);
            return new WeaponRecipeStore(List.of());
        }
    }

    /**
     * Returns a new list built from copy() of each stored recipe, in map order. Changing the list
     * does not change the store.
     */
    public List<EditableRecipe> getRecipes() {
        List<EditableRecipe> copy = new ArrayList<>();
        this.recipes.values().forEach(recipe -> copy.add(recipe.copy()));
        return copy;
    }

    public List<EditableStatOverride> getStatOverrides() {
        List<EditableStatOverride> copy = new ArrayList<>();
        this.statOverrides.values().forEach(override -> copy.add(override.copy()));
        return copy;
    }

    /**
     * Returns null when no override is stored under the key built from the category name and the
     * entry id.
     */
    public EditableStatOverride getStatOverride(RecipeCategory category, ResourceLocation entryId) {
        EditableStatOverride override = this.statOverrides.get(category.name() + "|" + entryId);
        return override == null ? null : override.copy();
    }

    /**
     * An override with an empty value map works as a removal. Putting one deletes any override
     * already stored under its key, and nothing is stored.
     */
    public void putStatOverride(EditableStatOverride override) {
        if (override.values().isEmpty()) {
            this.statOverrides.remove(override.key());
        } else {
            this.statOverrides.put(override.key(), override.copy());
        }

    }

    public void removeStatOverride(RecipeCategory category, ResourceLocation entryId) {
        this.statOverrides.remove(category.name() + "|" + entryId);
    }

    /**
     * Decides whether a default import is moved into the internal store, and whether syncDatapack
     * writes the datapack or deletes it.
     */
    public boolean hasCustomizations() {
        return !this.recipes.isEmpty() || !this.statOverrides.isEmpty();
    }

    /**
     * Result example: the base file holds A and B and the current recipes are B and C.
     * appendMissingBaseRecipes writes A, B, C to the file, and the file is read again and
     * returned. If the file is missing, empty or unreadable, the current recipes are written as
     * the snapshot and returned.
     */
    public static List<EditableRecipe> loadBaseRecipes(MinecraftServer server) {
        Path path = getBaseConfigImportPath(server);
        List<EditableRecipe> currentRecipes = TaczRecipeLookup.loadCurrentRecipes(server);
        if (Files.exists(path)) {
            List<EditableRecipe> baseRecipes = readExportStore(path).getRecipes();
            if (!baseRecipes.isEmpty()) {
                if (appendMissingBaseRecipes(server, baseRecipes, currentRecipes)) {
                    // The file is read again so the result matches what is on disk.
                    // writeBaseConfigExport logs and swallows write errors, so after a failed
                    // write this returns the old contents without the added recipes.
                    return readExportStore(path).getRecipes();
                }

                return baseRecipes;
            }
        }

        // Does nothing when currentRecipes is empty, so the snapshot file is not created in that
        // case.
        writeBaseConfigExport(server, currentRecipes);
        return currentRecipes;
    }

    /**
     * Base entries win on a key clash, and a current recipe is added only when its key is missing.
     * The file is rewritten only when at least one recipe was added, and the method returns true
     * then.
     */
    private static boolean appendMissingBaseRecipes(MinecraftServer server, List<EditableRecipe> baseRecipes, List<EditableRecipe> currentRecipes) {
        LinkedHashMap<String, EditableRecipe> mergedBaseRecipes = new LinkedHashMap<>();
        for (EditableRecipe baseRecipe : baseRecipes) {
            mergedBaseRecipes.put(baseRecipe.key(), baseRecipe.copy());
        }

        boolean changed = false;
        for (EditableRecipe currentRecipe : currentRecipes) {
            if (!mergedBaseRecipes.containsKey(currentRecipe.key())) {
                mergedBaseRecipes.put(currentRecipe.key(), currentRecipe.copy());
                changed = true;
            }
        }

        if (!changed) {
            return false;
        }

        writeBaseConfigExport(server, new ArrayList<>(mergedBaseRecipes.values()));
        return true;
    }

    /**
     * A recipe with the same key() replaces the stored one and keeps that entry's position.
     */
    public void putRecipe(EditableRecipe recipe) {
        this.recipes.put(recipe.key(), recipe.copy());
    }

    /**
     * Removes by the category.name() + "|" + resultId key; an absent key is a no-op.
     */
    public void removeRecipe(RecipeCategory category, ResourceLocation resultId) {
        this.recipes.remove(category.name() + "|" + resultId);
    }

    /**
     * Counts as locked only when the file enables the lock and hasAllowedEditors() is true. Each
     * call reads the lock file again.
     */
    public static boolean isModpackLocked(MinecraftServer server) {
        ModpackLockSettings settings = loadLockSettings(server);
        return settings.enabled() && settings.hasAllowedEditors();
    }

    /**
     * Reads the lock file on every call and lets ModpackLockSettings decide for this player.
     */
    public static boolean isModpackLockedFor(MinecraftServer server, UUID playerUuid) {
        return loadLockSettings(server).isLockedFor(playerUuid);
    }

    /**
     * Same per-call read as isModpackLockedFor; the rule for who may manage the lock lives in
     * canManage.
     */
    public static boolean canManageLock(MinecraftServer server, UUID playerUuid) {
        return loadLockSettings(server).canManage(playerUuid);
    }

    /**
     * A missing file, an empty file (Gson returns null), read errors and parse errors all give
     * disabled settings. A missing "enabled" key reads as false.
     */
    public static ModpackLockSettings loadLockSettings(MinecraftServer server) {
        Path path = getLockPath(server);
        if (!Files.exists(path)) {
            return ModpackLockSettings.disabled();
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) {
                return ModpackLockSettings.disabled();
            }

            boolean enabled = root.has("enabled") && root.get("enabled").getAsBoolean();
            // The LinkedHashSet drops repeated UUIDs and keeps the file order of each first
            // occurrence.
            LinkedHashSet<UUID> allowedEditors = new LinkedHashSet<>();
            if (root.has("allowedEditors") && root.get("allowedEditors").isJsonArray()) {
                for (JsonElement element : root.getAsJsonArray("allowedEditors")) {
                    try {
                        // Entries whose text is not a UUID are skipped one at a time, so one bad
                        // entry does not discard the rest of the list.
                        allowedEditors.add(UUID.fromString(element.getAsString()));
                    } catch (IllegalArgumentException ignored) {
                        // Skip malformed editor ids
                    }
                }
            }

            return new ModpackLockSettings(enabled, allowedEditors);
        } catch (IOException | JsonSyntaxException | IllegalStateException exception) {
            LOGGER.warn("Failed to read TACZ Refit modpack lock settings at {}", path, exception);
            return ModpackLockSettings.disabled();
        }
    }

    /**
     * Overwrites the whole lock file as plain JSON. Unlike save, this method passes IOException on
     * to the caller.
     */
    public static void saveLockSettings(MinecraftServer server, ModpackLockSettings settings) throws IOException {
        Path path = getLockPath(server);
        Files.createDirectories(path.getParent());
        JsonObject root = new JsonObject();
        root.addProperty("enabled", settings.enabled());
        JsonArray allowedEditors = new JsonArray();

        for (UUID uuid : settings.allowedEditors()) {
            allowedEditors.add(uuid.toString());
        }

        root.add("allowedEditors", allowedEditors);

        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(root, writer);
        }

    }

    /**
     * The steps run in order, and the first IOException stops the rest. For example, if the
     * internal store write fails, neither the config export nor the datapack is updated. The error
     * is logged and never thrown.
     */
    public void save(MinecraftServer server) {
        try {
            writeBaseConfigExportIfMissing(server);
            writeInternalStore(server);
            writeDefaultConfigExport(server);
            cleanupVisibleStores(server);
            this.syncDatapack(server);
        } catch (IOException exception) {
            LOGGER.warn("Failed to save TACZ Refit recipes", exception);
        }

    }

    /**
     * Two levels above the file is the INTERNAL_DIR folder and one level above is BACKEND_DIR;
     * both are marked hidden before the write and the file is marked hidden after it.
     */
    private void writeInternalStore(MinecraftServer server) throws IOException {
        Path path = getStorePath(server);
        Files.createDirectories(path.getParent());
        hideInternalStoragePath(path.getParent().getParent());
        hideInternalStoragePath(path.getParent());
        // Internal store and exports share the same RecipeFile JSON; only the key and the header
        // differ.
        byte[] json = GSON.toJson(this.toFile()).getBytes(StandardCharsets.UTF_8);
        Files.write(path, encryptStore(server, json));
        hideInternalStoragePath(path);
    }

    /**
     * doFinal appends the 16-byte GCM tag to the ciphertext. For 100 bytes of JSON the file is
     * 5 + 12 + 100 + 16 = 133 bytes.
     */
    private static byte[] encryptStore(MinecraftServer server, byte[] plainText) throws IOException {
        try {
            byte[] iv = new byte[GCM_IV_LENGTH];
            // AES-GCM needs a distinct IV for each encryption under one key, so a new random IV is
            // drawn on every call.
            SECURE_RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The key is derived again on each call from the server paths, so it never needs to be
            // kept on disk.
            cipher.init(Cipher.ENCRYPT_MODE, deriveStoreKey(server), new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText);
            // Layout: magic | iv | ciphertext
            ByteBuffer buffer = ByteBuffer.allocate(STORE_MAGIC.length + iv.length + cipherText.length);
            buffer.put(STORE_MAGIC);
            buffer.put(iv);
            buffer.put(cipherText);
            // The buffer is sized exactly to header + IV + ciphertext, so array() returns the
            // whole file with no unused bytes.
            return buffer.array();
        } catch (GeneralSecurityException exception) {
            throw new IOException("Failed to encrypt TACZ Refit recipe store", exception);
        }
    }

    /**
     * The export key does not depend on the server, so this file can be copied into another
     * server's config folder, where load imports it through readDefaultConfigAndMigrate.
     */
    private void writeDefaultConfigExport(MinecraftServer server) throws IOException {
        Path path = getDefaultConfigImportPath(server);
        Files.createDirectories(path.getParent());
        byte[] json = GSON.toJson(this.toFile()).getBytes(StandardCharsets.UTF_8);
        Files.write(path, encryptExport(json));
    }

    /**
     * Never overwrites an existing snapshot, and does nothing while the current recipe lookup
     * returns no recipes.
     */
    private void writeBaseConfigExportIfMissing(MinecraftServer server) throws IOException {
        Path path = getBaseConfigImportPath(server);
        if (Files.exists(path)) {
            return;
        }

        List<EditableRecipe> baseRecipes = TaczRecipeLookup.loadCurrentRecipes(server);
        if (baseRecipes.isEmpty()) {
            return;
        }

        writeBaseConfigExport(server, baseRecipes);
    }

    /**
     * Catches its own IOException so the static loadBaseRecipes can call it without handling
     * errors. The snapshot is a recipe-only store, with no stat overrides.
     */
    private static void writeBaseConfigExport(MinecraftServer server, List<EditableRecipe> baseRecipes) {
        try {
            if (baseRecipes.isEmpty()) {
                return;
            }

            Path path = getBaseConfigImportPath(server);
            Files.createDirectories(path.getParent());
            WeaponRecipeStore baseStore = new WeaponRecipeStore(baseRecipes);
            byte[] json = GSON.toJson(baseStore.toFile()).getBytes(StandardCharsets.UTF_8);
            Files.write(path, encryptExport(json));
        } catch (IOException exception) {
            LOGGER.warn("Failed to write TACZ Refit base recipe snapshot", exception);
        }

    }

    /**
     * Same layout as encryptStore, but with EXPORT_MAGIC and the key from deriveExportKey.
     */
    private static byte[] encryptExport(byte[] plainText) throws IOException {
        try {
            byte[] iv = new byte[GCM_IV_LENGTH];
            SECURE_RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveExportKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText);
            ByteBuffer buffer = ByteBuffer.allocate(EXPORT_MAGIC.length + iv.length + cipherText.length);
            buffer.put(EXPORT_MAGIC);
            buffer.put(iv);
            buffer.put(cipherText);
            return buffer.array();
        } catch (GeneralSecurityException exception) {
            throw new IOException("Failed to encrypt TACZ Refit default recipe export", exception);
        }
    }

    /**
     * Anything no longer than 5 + 12 bytes, or lacking the header, is rejected before decryption.
     * A wrong key or altered bytes make doFinal throw AEADBadTagException, a
     * GeneralSecurityException.
     */
    private static byte[] decryptStore(MinecraftServer server, byte[] encrypted) throws GeneralSecurityException, IOException {
        if (encrypted.length > STORE_MAGIC.length + GCM_IV_LENGTH && startsWithMagic(encrypted, STORE_MAGIC)) {
            // Splitting example: a 133-byte file gives the IV from bytes 5 to 16. The remaining
            // 116 bytes, which are 100 bytes of ciphertext plus the 16-byte tag, go to doFinal.
            byte[] iv = Arrays.copyOfRange(encrypted, STORE_MAGIC.length, STORE_MAGIC.length + GCM_IV_LENGTH);
            byte[] cipherText = Arrays.copyOfRange(encrypted, STORE_MAGIC.length + GCM_IV_LENGTH, encrypted.length);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, deriveStoreKey(server), new GCMParameterSpec(GCM_TAG_BITS, iv));
            return cipher.doFinal(cipherText);
        } else {
            throw new IOException("Invalid TACZ Refit recipe store format");
        }
    }

    /**
     * Mirrors decryptStore with the export header and key. readExportStore calls it only once the
     * header matched, so here the IOException only fires for files of 17 bytes or fewer.
     */
    private static byte[] decryptExport(byte[] encrypted) throws GeneralSecurityException, IOException {
        if (encrypted.length > EXPORT_MAGIC.length + GCM_IV_LENGTH && startsWithMagic(encrypted, EXPORT_MAGIC)) {
            byte[] iv = Arrays.copyOfRange(encrypted, EXPORT_MAGIC.length, EXPORT_MAGIC.length + GCM_IV_LENGTH);
            byte[] cipherText = Arrays.copyOfRange(encrypted, EXPORT_MAGIC.length + GCM_IV_LENGTH, encrypted.length);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, deriveExportKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
            return cipher.doFinal(cipherText);
        } else {
            throw new IOException("Invalid TACZ Refit default recipe export format");
        }
    }

    /**
     * Returns false for an input shorter than the header, such as an empty file, and otherwise
     * compares byte by byte from index 0.
     */
    private static boolean startsWithMagic(byte[] bytes, byte[] magic) {
        if (bytes.length < magic.length) {
            return false;
        } else {
            for (int i = 0; i < magic.length; ++i) {
                if (bytes[i] != magic[i]) {
                    return false;
                }
            }

            return true;
        }
    }

    // The internal store key is bound to the server directory and store location
    private static SecretKeySpec deriveStoreKey(MinecraftServer server) throws GeneralSecurityException {
        // The digest covers a label, the server directory and the store path. Because the store
        // path also derives from the server directory, moving the server folder changes the key. A
        // store written before the move then fails its tag check and load returns an empty store.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update("TACZ Refit internal recipe backend".getBytes(StandardCharsets.UTF_8));
        digest.update(server.getServerDirectory().toAbsolutePath().normalize().toString().getBytes(StandardCharsets.UTF_8));
        digest.update(getStorePath(server).toAbsolutePath().normalize().toString().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest.digest(), "AES");
    }

    /**
     * The key is built only from fixed strings, so every server derives the same export key. That
     * is what lets readExportStore decrypt exports made elsewhere.
     */
    private static SecretKeySpec deriveExportKey() throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update("TACZ Refit encrypted recipe export".getBytes(StandardCharsets.UTF_8));
        digest.update("EXPORT_KEY_SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest.digest(), "AES");
    }

    /**
     * The first two calls delete whole parent directories, data/tacz_refit in the world and the
     * backend folder in the server directory, including anything else inside them. Files under
     * config/tacz_refit are never touched.
     */
    private static void cleanupVisibleStores(MinecraftServer server) throws IOException {
        deleteRecursively(getWorldDataStorePath(server).getParent());
        deleteRecursively(getVisibleBackendStorePath(server).getParent());
        Files.deleteIfExists(getConfigStorePath(server));
        Files.deleteIfExists(getLegacyStorePath(server));
    }

    /**
     * With nothing customised, the datapack folder is deleted. The pack's entry in the world's
     * pack selection is not changed here.
     */
    public void syncDatapack(MinecraftServer server) throws IOException {
        Path datapackRoot = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(DATAPACK_NAME);
        if (!this.hasCustomizations()) {
            deleteRecursively(datapackRoot);
        } else {

            // The recipes are written before the pack is enabled, because ensureDatapackEnabled
            // reloads the repository and needs the folder and pack.mcmeta to exist.
            this.writeDatapackRecipes(server);
            this.ensureDatapackEnabled(server);
        }
    }

    /**
     * Version 3 is always written. NBT is stored as SNBT text from toString(). A null field is
     * left out of the JSON, because the Gson instance was not built with serializeNulls.
     */
    private RecipeFile toFile() {
        RecipeFile file = new RecipeFile();
        file.version = 3;

        for (EditableRecipe entry : this.recipes.values()) {
            RecipeDefinition recipe = new RecipeDefinition();
            recipe.category = entry.category().name();
            recipe.result = entry.resultId().toString();
            recipe.resultCount = entry.resultCount();
            recipe.resultNbt = entry.hasResultTag() ? entry.resultTag().toString() : null;
            recipe.enabled = entry.enabled();

            for (IngredientEntry ingredientEntry : entry.ingredients()) {
                IngredientDefinition ingredient = new IngredientDefinition();
                // Tag ingredients keep only the tag id and count; any NBT is written only for item
                // ingredients.
                if (ingredientEntry.isItemTag()) {
                    ingredient.tag = ingredientEntry.ingredientId().toString();
                } else {
                    ingredient.item = ingredientEntry.itemId().toString();
                    ingredient.nbt = ingredientEntry.hasTag() ? ingredientEntry.tag().toString() : null;
                }

                ingredient.count = ingredientEntry.count();
                recipe.ingredients.add(ingredient);
            }

            file.recipes.add(recipe);
        }

        for (EditableStatOverride entry : this.statOverrides.values()) {
            StatOverrideDefinition definition = new StatOverrideDefinition();
            definition.category = entry.category().name();
            definition.entry = entry.entryId().toString();
            definition.values.putAll(entry.values());
            file.statOverrides.add(definition);
        }

        return file;
    }

    private static WeaponRecipeStore fromRecipeFile(RecipeFile file) {
        return new WeaponRecipeStore(fromFile(file), statOverridesFromFile(file));
    }

    /**
     * A null file or recipe list gives an empty list. A recipe whose result id is missing or
     * cannot be parsed is dropped, along with all its ingredients.
     */
    private static List<EditableRecipe> fromFile(RecipeFile file) {
        List<EditableRecipe> result = new ArrayList<>();
        if (file != null && file.recipes != null) {

            for (RecipeDefinition recipe : file.recipes) {
                RecipeCategory category = parseCategory(recipe.category);
                // Older files stored the result under "weapon"
                ResourceLocation resultId = parseResourceLocation(recipe.result != null ? recipe.result : recipe.weapon);
                if (category != null && resultId != null) {
                    List<IngredientEntry> ingredients = new ArrayList<>();
                    if (recipe.ingredients != null) {
                        for (IngredientDefinition ingredient : recipe.ingredients) {
                            // When an ingredient has a valid tag, the tag wins and the item and
                            // NBT fields are ignored. An ingredient with neither a valid tag nor a
                            // valid item is dropped silently.
                            ResourceLocation tagId = parseResourceLocation(ingredient.tag);
                            if (tagId != null) {
                                ingredients.add(IngredientEntry.itemTag(tagId, ingredient.count));
                            } else {
                                ResourceLocation itemId = parseResourceLocation(ingredient.item);
                                if (itemId != null) {
                                    // An ingredient whose count key is absent keeps 0, because
                                    // IngredientDefinition.count has no initializer; the value is
                                    // passed on unchanged.
                                    ingredients.add(IngredientEntry.item(itemId, parseNbt(ingredient.nbt), ingredient.count));
                                }
                            }
                        }
                    }

                    // A count of zero or below becomes 1, for example -3 gives 1. An absent key
                    // already keeps the initializer's 1.
                    int resultCount = recipe.resultCount > 0 ? recipe.resultCount : 1;
                    result.add(new EditableRecipe(category, resultId, ingredients, resultCount, recipe.enabled, parseNbt(recipe.resultNbt)));
                }
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Entries whose id cannot be parsed, AMMO entries and entries without values are dropped. The
     * values go through StatFieldCatalog.sanitize, and an entry left with no values is dropped
     * too.
     */
    private static List<EditableStatOverride> statOverridesFromFile(RecipeFile file) {
        List<EditableStatOverride> result = new ArrayList<>();
        if (file != null && file.statOverrides != null) {
            for (StatOverrideDefinition definition : file.statOverrides) {
                RecipeCategory category = parseCategory(definition.category);
                ResourceLocation entryId = parseResourceLocation(definition.entry);
                if (entryId != null && category != RecipeCategory.AMMO && definition.values != null) {
                    Map<String, Double> sanitized = StatFieldCatalog.sanitize(category, definition.values);
                    if (!sanitized.isEmpty()) {
                        result.add(new EditableStatOverride(category, entryId, sanitized));
                    }
                }
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * The match is exact and case-sensitive. "AMMO" gives AMMO, but "ammo", blank text, null and
     * unknown names all fall back to WEAPONS.
     */
    private static RecipeCategory parseCategory(String rawValue) {
        if (rawValue != null && !rawValue.isBlank()) {
            try {
                return RecipeCategory.valueOf(rawValue);
            } catch (IllegalArgumentException ignored) {
                return RecipeCategory.WEAPONS;
            }
        } else {
            return RecipeCategory.WEAPONS;
        }
    }

    /**
     * tryParse returns null for text that is not a valid resource location, so callers only have
     * to check for null.
     */
    private static ResourceLocation parseResourceLocation(String rawValue) {
        return rawValue != null && !rawValue.isBlank() ? ResourceLocation.tryParse(rawValue) : null;
    }

    /**
     * The encrypted internal store lives under the server directory, in the hidden
     * INTERNAL_DIR/BACKEND_DIR folders. This path also feeds the store key.
     */
    private static Path getStorePath(MinecraftServer server) {
        return server.getServerDirectory().resolve(INTERNAL_DIR).resolve(BACKEND_DIR).resolve(FILE_NAME);
    }

    /**
     * The visible backend, config and world-data locations below are older plain-JSON stores that
     * load migrates from and cleanupVisibleStores deletes.
     */
    private static Path getVisibleBackendStorePath(MinecraftServer server) {
        return server.getServerDirectory().resolve(BACKEND_DIR).resolve(LEGACY_FILE_NAME);
    }

    private static Path getConfigStorePath(MinecraftServer server) {
        return server.getServerDirectory().resolve("config").resolve(LEGACY_FILE_NAME);
    }

    /**
     * The default export and the base snapshot share config/tacz_refit with the lock file.
     * cleanupVisibleStores deletes none of these three.
     */
    private static Path getDefaultConfigImportPath(MinecraftServer server) {
        return server.getServerDirectory().resolve("config").resolve(DEFAULT_CONFIG_DIR).resolve(DEFAULT_CONFIG_FILE_NAME);
    }

    private static Path getBaseConfigImportPath(MinecraftServer server) {
        return server.getServerDirectory().resolve("config").resolve(DEFAULT_CONFIG_DIR).resolve(BASE_CONFIG_FILE_NAME);
    }

    private static Path getLockPath(MinecraftServer server) {
        return server.getServerDirectory().resolve("config").resolve(DEFAULT_CONFIG_DIR).resolve(LOCK_FILE_NAME);
    }

    private static Path getWorldDataStorePath(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("tacz_refit").resolve(LEGACY_FILE_NAME);
    }

    private static Path getLegacyStorePath(MinecraftServer server) {
        return server.getWorldPath(new LevelResource("serverconfig")).resolve(LEGACY_FILE_NAME);
    }

    /**
     * The whole pack is wiped and rebuilt, so a recipe removed from the store also disappears from
     * the datapack. For example, result tacz:ak47 is written to
     * data/tacz/recipe/<recipeFolder()>/ak47.json.
     */
    private void writeDatapackRecipes(MinecraftServer server) throws IOException {
        Path datapackRoot = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(DATAPACK_NAME);

        deleteRecursively(datapackRoot);
        this.writePackMetadata(datapackRoot);

        for (EditableRecipe recipe : this.recipes.values()) {
            // Enabled recipes without ingredients are not written
            if (!recipe.enabled() || !recipe.ingredients().isEmpty()) {

                Path recipePath = datapackRoot
                        .resolve("data")
                        .resolve(recipe.resultId().getNamespace())
                        .resolve("recipe")
                        .resolve(recipe.category().recipeFolder())
                        .resolve(recipe.resultId().getPath() + ".json");
                Files.createDirectories(recipePath.getParent());
                try (Writer writer = Files.newBufferedWriter(recipePath)) {
                    GSON.toJson(this.toRecipeJson(recipe), writer);
                }
            }
        }

        // Stat override resources are written into the freshly wiped pack after the recipes, so
        // stale overrides do not survive a save.
        TaczStatDataService.writeOverrideResources(server, datapackRoot, this.statOverrides.values());
        if (isItemScrapperLoaded()) {
            this.writeItemScrapperConfigs(datapackRoot);
        }
    }

    /**
     * Uses the same filter as the enabled recipe files: enabled and at least one ingredient.
     * Entries are grouped under the tacz item for their category, so two weapon recipes give two
     * entries in the "tacz:modern_kinetic_gun" array of each file.
     */
    private void writeItemScrapperConfigs(Path datapackRoot) throws IOException {
        JsonObject recipeRoot = new JsonObject();
        JsonObject transformRoot = new JsonObject();

        for (EditableRecipe recipe : this.recipes.values()) {
            if (recipe.enabled() && !recipe.ingredients().isEmpty()) {
                ResourceLocation scrappableItem = getTaczResultItemId(recipe.category());
                if (scrappableItem != null) {

                    JsonArray recipesForItem = getOrCreateArray(recipeRoot, scrappableItem.toString());
                    JsonObject scrapperRecipe = new JsonObject();
                    // requiredNbt carries the result NBT, which tells apart recipes that share one
                    // tacz item id.
                    if (recipe.hasResultTag()) {
                        scrapperRecipe.addProperty("requiredNbt", recipe.resultTag().toString());
                    }

                    JsonObject lootable = new JsonObject();
                    lootable.addProperty("autoGenerateFromRecipe", true);
                    // Points at the id of the recipe file written by writeDatapackRecipes, built
                    // the same way from namespace, folder and path.
                    lootable.addProperty("recipeId", getGeneratedRecipeId(recipe).toString());
                    JsonObject returnAmount = new JsonObject();
                    returnAmount.addProperty("min", 100.0);
                    returnAmount.addProperty("max", 100.0);
                    lootable.add("returnAmount", returnAmount);
                    // Never below 1, so a result count of 0 still gives 1.
                    lootable.addProperty("amountForMaxReturn", Math.max(1, recipe.resultCount()));
                    scrapperRecipe.add("lootable", lootable);
                    scrapperRecipe.addProperty("requiredHits", getScrapperRequiredHits(recipe.category()));
                    scrapperRecipe.addProperty("explosionChance", 0.0);
                    scrapperRecipe.addProperty("explosionPower", 0.0);
                    scrapperRecipe.addProperty("useDurabilityMultiplier", false);
                    scrapperRecipe.addProperty("roundingType", "STANDARD");
                    recipesForItem.add(scrapperRecipe);

                    JsonArray transformsForItem = getOrCreateArray(transformRoot, scrappableItem.toString());
                    JsonObject transform = new JsonObject();
                    if (recipe.hasResultTag()) {
                        transform.addProperty("requiredNbt", recipe.resultTag().toString());
                    }

                    transform.addProperty("xLocation", 0.0);
                    transform.addProperty("yLocation", 0.0);
                    transform.addProperty("zLocation", 0.0);
                    transform.addProperty("layingRotation", 0.0);
                    transform.addProperty("scale", getScrapperTransformScale(recipe.category()));
                    transformsForItem.add(transform);
                }
            }
        }

        // Each file is written only if it got at least one entry; the wipe in writeDatapackRecipes
        // has already removed older copies.
        writeItemScrapperJson(datapackRoot, "recipes", "tacz_refit_results.json", recipeRoot);
        writeItemScrapperJson(datapackRoot, "transforms", "tacz_refit_transforms.json", transformRoot);
    }

    private static void writeItemScrapperJson(Path datapackRoot, String folder, String fileName, JsonObject root) throws IOException {
        if (root.size() == 0) {
            return;
        } else {
            Path path = datapackRoot.resolve("data").resolve("tacz_refit").resolve("item_scrapper").resolve(folder).resolve(fileName);
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }

        }
    }

    /**
     * Reuses the array stored under the key when there is one, so recipes for the same item add to
     * a single list.
     */
    private static JsonArray getOrCreateArray(JsonObject root, String key) {
        if (root.has(key) && root.get(key).isJsonArray()) {
            return root.getAsJsonArray(key);
        } else {
            JsonArray array = new JsonArray();
            root.add(key, array);
            return array;
        }
    }

    /**
     * The switch expressions here and below cover every RecipeCategory constant with no default.
     * Adding a constant makes them fail to compile until a branch is added.
     */
    private static ResourceLocation getTaczResultItemId(RecipeCategory category) {
        return switch (category) {
            case WEAPONS -> ResourceLocation.fromNamespaceAndPath("tacz", "modern_kinetic_gun");
            case ATTACHMENTS -> ResourceLocation.fromNamespaceAndPath("tacz", "attachment");
            case AMMO -> ResourceLocation.fromNamespaceAndPath("tacz", "ammo");
        };
    }

    /**
     * Example: result tacz:ak47 gives tacz:<recipeFolder()>/ak47, the same id as the file
     * data/tacz/recipe/<recipeFolder()>/ak47.json.
     */
    private static ResourceLocation getGeneratedRecipeId(EditableRecipe recipe) {
        return ResourceLocation.fromNamespaceAndPath(
                recipe.resultId().getNamespace(),
                recipe.category().recipeFolder() + "/" + recipe.resultId().getPath()
        );
    }

    /**
     * Per-category scrapper settings written into each entry: weapons need 4 hits, attachments 2
     * and ammo 1.
     */
    private static double getScrapperRequiredHits(RecipeCategory category) {
        return switch (category) {
            case WEAPONS -> 4.0;
            case ATTACHMENTS -> 2.0;
            case AMMO -> 1.0;
        };
    }

    /**
     * Per-category model scale for the scrapper transform: 1.0 for weapons, 0.75 for attachments
     * and 0.6 for ammo.
     */
    private static double getScrapperTransformScale(RecipeCategory category) {
        return switch (category) {
            case WEAPONS -> 1.0;
            case ATTACHMENTS -> 0.75;
            case AMMO -> 0.6;
        };
    }

    private static boolean isItemScrapperLoaded() {
        return ModList.get().isLoaded(ITEM_SCRAPPER_MOD_ID);
    }

    /**
     * The repository is reloaded so that a pack folder written moments ago is found. If the pack
     * is already selected and not disabled, the method returns early and saves nothing. Otherwise
     * it updates the repository selection and the world's pack configuration, then saves the
     * world.
     */
    private void ensureDatapackEnabled(MinecraftServer server) {
        PackRepository repository = server.getPackRepository();
        repository.reload();
        String packId = this.findDatapackId(repository);
        if (packId == null) {
            return;
        }

        LinkedHashSet<String> selectedIds = new LinkedHashSet<>(repository.getSelectedIds());
        var currentConfiguration = server.getWorldData().getDataConfiguration();
        List<String> disabledIds = new ArrayList<>(currentConfiguration.dataPacks().getDisabled());
        // The |= makes both updates run, so the pack is added to the selection and removed from
        // the disabled list even when only one of them changes.
        boolean changed = selectedIds.add(packId);
        changed |= disabledIds.remove(packId);
        if (!changed) {
            return;
        }

        repository.setSelected(selectedIds);
        // The new DataPackConfig takes the selection back from the repository after setSelected,
        // and keeps the world's enabled features unchanged.
        server.getWorldData().setDataConfiguration(new WorldDataConfiguration(
                new DataPackConfig(new ArrayList<>(repository.getSelectedIds()), disabledIds),
                currentConfiguration.enabledFeatures()
        ));
        server.saveEverything(true, false, false);
    }

    /**
     * Folder packs are listed under a prefixed id, so the pack may appear as file/tacz_refit
     * rather than tacz_refit. The first matching id in repository order is returned, or null when
     * the folder is not found.
     */
    private String findDatapackId(PackRepository repository) {
        for (String availableId : repository.getAvailableIds()) {
            if (availableId.equals("tacz_refit")
                    || availableId.endsWith("/tacz_refit")
                    || availableId.endsWith("\\tacz_refit")) {
                return availableId;
            }
        }

        return null;
    }

    private void writePackMetadata(Path datapackRoot) throws IOException {
        JsonObject packMeta = new JsonObject();
        JsonObject pack = new JsonObject();
        // Written on every rebuild, because deleteRecursively in writeDatapackRecipes has just
        // removed the old pack.mcmeta.
        pack.addProperty("pack_format", 48);
        pack.addProperty("description", "TACZ Refit generated recipes");
        packMeta.add("pack", pack);

        Files.createDirectories(datapackRoot);
        try (Writer writer = Files.newBufferedWriter(datapackRoot.resolve("pack.mcmeta"))) {
            GSON.toJson(packMeta, writer);
        }

    }

    /**
     * The false condition is added before every other key, and each material has exactly one of
     * "tag", "item" or the tacz:nbt form.
     */
    private JsonObject toRecipeJson(EditableRecipe recipe) {
        JsonObject root = new JsonObject();
        if (!recipe.enabled()) {
            // Disabled recipes are kept but never loaded
            JsonArray conditions = new JsonArray();
            JsonObject falseCondition = new JsonObject();
            falseCondition.addProperty("type", "neoforge:false");
            conditions.add(falseCondition);
            root.add("neoforge:conditions", conditions);
        }

        root.addProperty("type", "tacz:gun_smith_table_crafting");

        JsonArray materials = new JsonArray();
        for (IngredientEntry ingredient : recipe.ingredients()) {
            JsonObject material = new JsonObject();
            JsonObject item = new JsonObject();
            if (ingredient.isItemTag()) {
                item.addProperty("tag", ingredient.ingredientId().toString());
            } else if (ingredient.hasTag()) {
                // When the ingredient NBT holds no custom data, the ingredient is written as a
                // plain item, and its other NBT is left out of the recipe.
                CompoundTag customData = StackCompat.getCustomDataTag(ingredient.tag());
                if (customData == null) {
                    item.addProperty("item", ingredient.itemId().toString());
                } else {
                    item.addProperty("type", "tacz:nbt");
                    item.addProperty("items", ingredient.itemId().toString());
                    item.addProperty("nbt", customData.toString());
                    // Ingredient NBT is written as SNBT text with partial matching, while result
                    // NBT below is turned into a JSON object through NbtOps and JsonOps.
                    item.addProperty("partial", true);
                }
            } else {
                item.addProperty("item", ingredient.itemId().toString());
            }

            material.add("item", item);
            material.addProperty("count", ingredient.count());
            materials.add(material);
        }
        root.add("materials", materials);

        JsonObject result = new JsonObject();
        result.addProperty("type", recipe.category().resultType());
        result.addProperty("id", recipe.resultId().toString());
        if (recipe.hasResultTag()) {
            CompoundTag customData = StackCompat.getCustomDataTag(recipe.resultTag());
            if (customData != null) {
                result.add("nbt", NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, customData));
            }
        }

        // Only ammo results carry a count; for weapons and attachments resultCount is kept in the
        // store but not written here.
        if (recipe.category() == RecipeCategory.AMMO) {
            result.addProperty("count", recipe.resultCount());
        }

        root.add("result", result);
        return root;
    }

    /**
     * Blank or null text gives null. Text that does not parse is logged and also gives null, so
     * the entry loads without NBT instead of failing.
     */
    private static CompoundTag parseNbt(String rawNbt) {
        if (rawNbt != null && !rawNbt.isBlank()) {
            try {
                return TagParser.parseTag(rawNbt);
            } catch (CommandSyntaxException exception) {
                LOGGER.warn("Ignoring invalid TACZ Refit ingredient NBT: {}", rawNbt, exception);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A null or missing path is a no-op. A failed delete is logged and the walk goes on; its
     * parent directory is then not empty, so that delete fails too and is also logged.
     */
    private static void deleteRecursively(Path path) throws IOException {
        if (path != null && Files.exists(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                // Deepest paths first so directories are empty when deleted
                walk.sorted((left, right) -> right.getNameCount() - left.getNameCount())
                        .forEach(current -> {
                            try {
                                Files.deleteIfExists(current);
                            } catch (IOException exception) {
                                LOGGER.warn("Failed to delete stale TACZ Refit datapack file {}", current, exception);
                            }

                        });
            }

        }
    }

    /**
     * A missing path is skipped. On file systems without DOS attributes the exception is ignored
     * and the path stays visible.
     */
    private static void hideInternalStoragePath(Path path) {
        if (path != null && Files.exists(path)) {
            try {
                Files.setAttribute(path, "dos:hidden", true);
            } catch (IOException | UnsupportedOperationException ignored) {
                // Hidden attribute is only available on DOS-style file systems
            }

        }
    }

    /**
     * The JSON shape shared by the internal store and the exports. Field initializers give the
     * defaults when a key is absent, but an explicit JSON null replaces them, which is why the
     * readers check for null.
     */
    private static class RecipeFile {
        int version;
        List<RecipeDefinition> recipes = new ArrayList<>();
        List<StatOverrideDefinition> statOverrides = new ArrayList<>();
    }

    private static class StatOverrideDefinition {
        String category;
        String entry;
        Map<String, Double> values = new LinkedHashMap<>();
    }

    /**
     * The readers take result first and weapon only when result is absent. toFile writes only
     * result.
     */
    private static class RecipeDefinition {
        String category;
        String result;
        String resultNbt;
        String weapon;
        int resultCount = 1;
        boolean enabled = true;
        List<IngredientDefinition> ingredients = new ArrayList<>();
    }

    /**
     * count has no initializer, so an absent key reads as 0 and is passed to IngredientEntry
     * unchanged.
     */
    private static class IngredientDefinition {
        String item;
        String tag;
        String nbt;
        int count;
    }
}

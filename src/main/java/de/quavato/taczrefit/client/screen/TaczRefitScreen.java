/*
 * Provides a client screen for editing crafting recipes in three categories (weapons, attachments,
 * ammo), plus a settings page for a lock that limits who may edit. The constructor copies the
 * given recipes into per-category maps and builds a de-duplicated item catalog and an item tag
 * catalog. `init` creates the widgets, then rebuilds the filtered lists and syncs selection, tab
 * and page state. Rendering, tooltips and click handling all recompute the same layout from the
 * current screen size, so drawing and hit-testing agree. Edits change the in-memory recipe maps
 * and record keys in `customRecipeKeys`. Save, Reset, Import and Save Settings send packets to the
 * server, and Export writes an AES-GCM encrypted file from a background thread.
 */
package de.quavato.taczrefit.client.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.quavato.taczrefit.network.NetworkHandler;
import de.quavato.taczrefit.network.RequestStatEditorC2SPacket;
import de.quavato.taczrefit.network.ResetWeaponRecipeC2SPacket;
import de.quavato.taczrefit.network.SaveModpackLockSettingsC2SPacket;
import de.quavato.taczrefit.network.SaveWeaponRecipeC2SPacket;
import de.quavato.taczrefit.network.SaveWeaponRecipesC2SPacket;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.IngredientEntry;
import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.util.RegistryCompat;
import de.quavato.taczrefit.util.StackCompat;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.fml.ModList;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Every field below is read and written only through this screen's own methods. The render, input
 * and layout helpers therefore all see one shared state: the selected category, the selected entry
 * and ingredient, the three scroll offsets, and the page being shown.
 */
public class TaczRefitScreen extends Screen {
    /**
     * One pretty-printing Gson instance serves both directions: it serializes the export model
     * before encryption, and it parses both decrypted exports and plain JSON imports.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The panel width and height are upper bounds only. `panelWidth` and `panelHeight` shrink the
     * panel to the screen size minus 12 pixels, so on a 640-wide window the panel is 628 wide.
     */
    private static final int PANEL_WIDTH = 760;
    private static final int PANEL_HEIGHT = 420;
    private static final int SLOT_SIZE = 30;
    /**
     * The frame is 2 pixels smaller than the slot pitch, which leaves a 2-pixel gap between
     * neighbouring browser slots. The icon offset of 6 centres a 16-pixel item icon in the
     * 28-pixel frame: (28 - 16) / 2 = 6.
     */
    private static final int SLOT_FRAME_SIZE = SLOT_SIZE - 2;
    private static final int SLOT_ICON_OFFSET = 6;
    private static final int RECIPE_SLOT_SIZE = 36;
    /**
     * The same rule applies to recipe slots: a 34-pixel frame on a 36-pixel pitch, and an icon
     * offset of (34 - 16) / 2 = 9.
     */
    private static final int RECIPE_SLOT_FRAME_SIZE = RECIPE_SLOT_SIZE - 2;
    private static final int RECIPE_SLOT_ICON_OFFSET = 9;
    /**
     * Acts as a cap: `itemBrowserColumns` never lays out more than 10 columns, however wide the
     * browser panel gets.
     */
    private static final int ITEM_BROWSER_COLUMNS = 10;
    private static final int ITEM_BROWSER_ROWS = 11;
    private static final int ENTRY_ROWS = 11;
    /**
     * Entry rows are spaced 20 pixels apart, but only 18 pixels are filled and hit-tested, so
     * adjacent rows show a 2-pixel gap and a click in that gap selects nothing.
     */
    private static final int ENTRY_ROW_HEIGHT = 20;
    private static final int ENTRY_ROW_FILL_HEIGHT = 18;
    private static final int ENTRY_EDIT_BUTTON_WIDTH = 36;
    private static final int ENTRY_EDIT_BUTTON_HEIGHT = 14;
    private static final int RECIPE_COLUMNS = 4;
    /**
     * Hard cap on ingredients per recipe. It is enforced on every path: adding an item or tag,
     * loading an import, saving through the detail methods, and `enforceRecipeIngredientLimit`
     * before any recipe layout is used.
     */
    private static final int MAX_RECIPE_INGREDIENTS = 8;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_MARGIN = 4;
    private static final int SCROLLBAR_MIN_THUMB_HEIGHT = 18;
    private static final int VANILLA_BUTTON_HEIGHT = 20;
    private static final int SELECTED_INGREDIENT_COLOR = 0xFF505050;
    /**
     * Two left clicks on the same entry within this many milliseconds count as a double click in
     * `registerEntryClick`.
     */
    private static final long DOUBLE_CLICK_INTERVAL_MS = 350L;
    /**
     * The UUID box gets a raised length limit so a list of many UUIDs fits. Each UUID is 36
     * characters plus one separator, so 2048 characters hold about 55 of them.
     */
    private static final int LOCK_UUID_INPUT_MAX_LENGTH = 2048;
    private static final Pattern RESOURCE_LOCATION_PATTERN = Pattern.compile("([a-z0-9_.-]+):([a-z0-9_./-]+)");
    /**
     * The header that marks an encrypted export: four ASCII letters followed by a format byte.
     * `readRecipeFile` checks for it to decide between decrypting and reading plain JSON.
     */
    private static final byte[] EXPORT_MAGIC = new byte[]{'T', 'R', 'F', 'E', 1};
    /**
     * AES-GCM parameters: a 12-byte nonce is stored right after the header, and a 128-bit
     * authentication tag is appended to the ciphertext by the cipher.
     */
    private static final int EXPORT_IV_LENGTH = 12;
    private static final int EXPORT_TAG_BITS = 128;
    /**
     * Shared random source, used to draw a fresh nonce for every export.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Working recipes per category, keyed by result id. Entries are added lazily by
     * `getSelectedRecipe` and `detailRecipe` the first time an entry is shown or edited.
     */
    private final Map<RecipeCategory, Map<ResourceLocation, EditableRecipe>> recipesByCategory = new EnumMap<>(RecipeCategory.class);
    /**
     * Default recipes per category. Reset restores from these, and a missing working recipe is
     * seeded from them. An entry with no default cannot be reset.
     */
    private final Map<RecipeCategory, Map<ResourceLocation, EditableRecipe>> baseRecipesByCategory = new EnumMap<>(RecipeCategory.class);
    /**
     * Every known entry per category, as discovered at construction. An import appends unknown
     * result ids here and re-sorts the list by display name.
     */
    private final Map<RecipeCategory, List<ResourceLocation>> allEntries = new EnumMap<>(RecipeCategory.class);
    /**
     * The subset of `allEntries` that matches the entry search. The entry list, its tooltips,
     * click handling and scrollbar all index into this list, not into `allEntries`.
     */
    private final Map<RecipeCategory, List<ResourceLocation>> filteredEntries = new EnumMap<>(RecipeCategory.class);
    /**
     * Remembers the selected entry for each category separately, so switching tabs returns to the
     * entry last chosen there.
     */
    private final Map<RecipeCategory, ResourceLocation> selectedEntries = new EnumMap<>(RecipeCategory.class);
    /**
     * Keys of recipes changed from their defaults. Export writes exactly the recipes whose keys
     * are here, edits add keys, and Reset removes them. Insertion order is kept but does not
     * affect export order.
     */
    private final Set<String> customRecipeKeys = new LinkedHashSet<>();
    /**
     * The item catalog: creative-tab stacks with count 1, de-duplicated by item id plus tag text,
     * and sorted by display name. It is built once per screen instance.
     */
    private final List<ItemStack> allItems;
    /**
     * Only one of the three filtered lists (items, tags, favorites) is refilled for the current
     * browser mode. `rebuildItemFilter` clears all three first, so the other two stay empty.
     */
    private final List<ItemStack> filteredItems = new ArrayList<>();
    /**
     * Only item tags with at least one member in `allItems` are listed, so every tag in the
     * browser has an icon to draw.
     */
    private final List<ResourceLocation> allItemTags;
    private final List<ResourceLocation> filteredItemTags = new ArrayList<>();
    private final List<FavoriteBrowserStore.Entry> filteredFavorites = new ArrayList<>();

    private EditBox entrySearchBox;
    private EditBox itemSearchBox;
    private EditBox countEditBox;
    private EditBox resultCountEditBox;
    private EditBox lockUuidBox;
    private Button weaponsTabButton;
    private Button attachmentsTabButton;
    private Button ammoTabButton;
    private Button recipeEnabledButton;
    private Button itemBrowserModeButton;
    private Button settingsButton;
    private Button importButton;
    private Button exportButton;
    private Button resetButton;
    private Button applyButton;
    private Button saveButton;
    private Button lockToggleButton;
    private Button settingsSaveButton;
    private Button settingsBackButton;

    /**
     * Fixed at construction. `isReadOnly` returns only this flag, and every editing path and
     * widget activation checks it.
     */
    private final boolean modpackLocked;
    /**
     * The local state of the settings page. It changes only this screen until Save Settings sends
     * it. Neither field affects `isReadOnly`.
     */
    private boolean lockEnabled;
    private String lockEditorUuidsText;
    private Page page = Page.EDITOR;
    private FavoriteBrowserStore.Mode itemBrowserMode = FavoriteBrowserStore.Mode.ITEMS;
    private RecipeCategory selectedCategory = RecipeCategory.WEAPONS;
    /**
     * Scroll offsets count list indices, not pixels. The recipe and item offsets move by a whole
     * row of columns per wheel notch, while a scrollbar drag can set any value in range.
     */
    private int entryScroll;
    private int itemScroll;
    private int recipeScroll;
    /**
     * An index into the selected recipe's ingredient list, or -1 when no ingredient is selected.
     * It is reset on every entry, category or mode change, and clamped whenever the list shrinks.
     */
    private int selectedIngredientIndex = -1;
    /**
     * Set on a left press over a scrollbar, cleared on any mouse release. The offset is the
     * distance from the thumb's top edge to the pointer, kept while dragging so the thumb does not
     * jump.
     */
    private ScrollTarget draggingScrollTarget;
    private int scrollbarDragOffset;

    /**
     * The last single click (category, entry and time) used for double-click detection. It is
     * cleared after a double click, so a third quick click starts a new pair.
     */
    private RecipeCategory lastClickedCategory;
    private ResourceLocation lastClickedEntry;
    private long lastEntryClickTime;

    /**
     * Names which of the three scrollable lists a scrollbar drawing, press or drag applies to.
     */
    private enum ScrollTarget {
        ENTRIES,
        RECIPE,
        ITEMS
    }

    /**
     * The editor page holds the entry list and recipe tools. The settings page holds only the lock
     * controls. `updatePageState` shows and hides widgets according to this value.
     */
    private enum Page {
        EDITOR,
        SETTINGS
    }

    /**
     * Scrollbar geometry is recomputed for every frame and every mouse event. The fields hold the
     * track rectangle, the thumb's y position and height, and the largest valid scroll offset in
     * list items.
     */
    private record ScrollbarGeometry(int x, int y, int width, int height, int thumbY, int thumbHeight, int maxScroll) {}

    /**
     * Starts with no custom keys, and uses the given recipes as the defaults for Reset as well.
     */
    public TaczRefitScreen(List<EditableRecipe> initialRecipes) {
        this(initialRecipes, Set.of());
    }

    /**
     * Uses the initial recipes as the defaults, with the modpack lock off.
     */
    public TaczRefitScreen(List<EditableRecipe> initialRecipes, Set<String> customRecipeKeys) {
        this(initialRecipes, initialRecipes, customRecipeKeys, false);
    }

    /**
     * The lock setting starts disabled with an empty UUID list.
     */
    public TaczRefitScreen(List<EditableRecipe> initialRecipes, List<EditableRecipe> baseRecipes, Set<String> customRecipeKeys, boolean modpackLocked) {
        this(initialRecipes, baseRecipes, customRecipeKeys, modpackLocked, false, "");
    }

    public TaczRefitScreen(List<EditableRecipe> initialRecipes, List<EditableRecipe> baseRecipes, Set<String> customRecipeKeys, boolean modpackLocked, boolean lockEnabled, String lockEditorUuidsText) {
        super(Component.literal("TACZ Refit"));
        this.customRecipeKeys.addAll(customRecipeKeys);
        this.modpackLocked = modpackLocked;
        this.lockEnabled = lockEnabled;
        // A null UUID text is turned into an empty string, so `lockUuidBox.setValue` and
        // `parseUuidList` never receive null.
        this.lockEditorUuidsText = lockEditorUuidsText == null ? "" : lockEditorUuidsText;

        // Every category gets its empty maps and lists before any recipe is inserted. This ensures
        // the `get(category)` calls below and throughout the screen never return null.
        for (RecipeCategory category : RecipeCategory.values()) {
            this.recipesByCategory.put(category, new LinkedHashMap<>());
            this.baseRecipesByCategory.put(category, new LinkedHashMap<>());
            this.allEntries.put(category, WeaponDiscoveryService.discoverEntries(category));
            this.filteredEntries.put(category, new ArrayList<>());
        }

        // Defaults and working recipes are stored through `copy()`. A later recipe in the same
        // list with the same category and result id replaces an earlier one in the map.
        for (EditableRecipe recipe : baseRecipes) {
            this.baseRecipesByCategory.get(recipe.category()).put(recipe.resultId(), recipe.copy());
        }
        for (EditableRecipe recipe : initialRecipes) {
            this.recipesByCategory.get(recipe.category()).put(recipe.resultId(), recipe.copy());
        }
        // The first discovered entry becomes the initial selection of each category. A category
        // with no entries stays unselected, so the recipe panel shows that category's empty
        // message.
        for (RecipeCategory category : RecipeCategory.values()) {
            List<ResourceLocation> entries = this.allEntries.get(category);
            if (!entries.isEmpty()) {
                this.selectedEntries.put(category, entries.get(0));
            }
        }
        // The order matters: `collectItemTags` keeps only tags that `findTagDisplayStack` can
        // resolve against `this.allItems`, so the item catalog must be assigned first.
        this.allItems = collectCreativeInventoryStacks();
        this.allItemTags = collectItemTags();
    }

    @Override
    protected void init() {
        int left = left();
        int top = top();
        this.entrySearchBox = addRenderableWidget(
                new EditBox(this.font, entryPanelX(), searchInputY(), entryPanelWidth(), VANILLA_BUTTON_HEIGHT, Component.literal(this.selectedCategory.searchHint())));
        // A search change resets the list to the top before refiltering, so a shorter result list
        // is not shown from a scroll offset past its end.
        this.entrySearchBox.setResponder(value -> {
            this.entryScroll = 0;
            rebuildEntryFilter();
        });

        this.itemSearchBox = addRenderableWidget(
                new EditBox(this.font, browserPanelX(), searchInputY(), browserPanelWidth(), VANILLA_BUTTON_HEIGHT, Component.literal("Search items")));
        // Same rule for the item browser: a new query starts at the first matching slot.
        this.itemSearchBox.setResponder(value -> {
            this.itemScroll = 0;
            rebuildItemFilter();
        });

        this.countEditBox = addRenderableWidget(
                new EditBox(this.font, countInputX(), countInputY(), countInputWidth(), VANILLA_BUTTON_HEIGHT, Component.literal("Count")));
        // An empty suggestion keeps greyed hint text out of the count box, so only the custom
        // placeholder logic draws hints.
        this.countEditBox.setSuggestion("");
        // A selection kept across the rebuild shows its count again, so Apply does not write 1.
        EditableRecipe selectedRecipe = this.selectedIngredientIndex >= 0 ? getSelectedRecipe() : null;
        if (selectedRecipe != null && this.selectedIngredientIndex < selectedRecipe.ingredients().size()) {
            this.countEditBox.setValue(Integer.toString(selectedRecipe.ingredients().get(this.selectedIngredientIndex).count()));
        }

        this.resultCountEditBox = addRenderableWidget(
                new EditBox(this.font, resultCountInputX(), ammoOutputRowY(), resultCountInputWidth(), VANILLA_BUTTON_HEIGHT, Component.literal("Output")));
        // The output box exists for every category, but `updateTabState` and `updatePageState`
        // show it only for ammo.
        this.resultCountEditBox.setSuggestion("");
        this.lockUuidBox = addRenderableWidget(
                new EditBox(this.font, settingsContentX(), settingsUuidInputY(), settingsContentWidth(), VANILLA_BUTTON_HEIGHT, Component.literal("Allowed editor UUIDs")));
        // The length limit is set before the value because an edit box trims any value longer than
        // its maximum length.
        this.lockUuidBox.setMaxLength(LOCK_UUID_INPUT_MAX_LENGTH);
        this.lockUuidBox.setValue(this.lockEditorUuidsText);

        // The three tabs sit in a row with 4-pixel gaps. In the compact layout the widths are 62,
        // 86 and 52, so the x offsets are 0, 66 and 66 + 86 + 4 = 156. In the normal layout the
        // widths are 70, 96 and 58, giving offsets 0, 74 and 174.
        this.weaponsTabButton = addRenderableWidget(makeTabButton(RecipeCategory.WEAPONS, left + panelPadding(), top + 20, isCompactLayout() ? 62 : 70));
        this.attachmentsTabButton = addRenderableWidget(makeTabButton(RecipeCategory.ATTACHMENTS, left + panelPadding() + (isCompactLayout() ? 66 : 74), top + 20, isCompactLayout() ? 86 : 96));
        this.ammoTabButton = addRenderableWidget(makeTabButton(RecipeCategory.AMMO, left + panelPadding() + (isCompactLayout() ? 156 : 174), top + 20, isCompactLayout() ? 52 : 58));
        this.recipeEnabledButton =
                addRenderableWidget(makeButton(Component.empty(), recipeToggleX(), recipeToggleY(), recipeToggleWidth(), VANILLA_BUTTON_HEIGHT, button -> toggleSelectedRecipeEnabled()));
        this.itemBrowserModeButton =
                addRenderableWidget(makeButton(Component.empty(), itemBrowserModeButtonX(), itemBrowserModeButtonY(), itemBrowserModeButtonWidth(), VANILLA_BUTTON_HEIGHT, button -> toggleItemBrowserMode()));
        // The buttons are laid out from `right()` inward. Export ends at the right edge, Import
        // ends 8 pixels before Export, and the 18-wide gear button ends 4 pixels before Import.
        // With a width of 62, Export starts at right-62, Import at right-132 and the gear at
        // right-154.
        int importExportWidth = isCompactLayout() ? 54 : 62;
        this.settingsButton =
                addRenderableWidget(makeButton(Component.literal("\u2699"), right() - importExportWidth * 2 - 30, top + 20, 18, VANILLA_BUTTON_HEIGHT, button -> openSettingsPage()));
        this.importButton =
                addRenderableWidget(makeButton(Component.literal("Import"), right() - importExportWidth * 2 - 8, top + 20, importExportWidth, VANILLA_BUTTON_HEIGHT, button -> importCustomRecipes()));
        this.exportButton =
                addRenderableWidget(makeButton(Component.literal("Export"), right() - importExportWidth, top + 20, importExportWidth, VANILLA_BUTTON_HEIGHT, button -> exportCustomRecipes()));
        this.lockToggleButton =
                addRenderableWidget(makeButton(Component.empty(), settingsContentX(), settingsToggleY(), 86, VANILLA_BUTTON_HEIGHT, button -> toggleLockEnabled()));
        this.settingsSaveButton =
                addRenderableWidget(makeButton(Component.empty(), settingsSaveButtonX(), settingsButtonY(), settingsSaveButtonWidth(), VANILLA_BUTTON_HEIGHT, button -> saveLockSettings()));
        this.settingsBackButton = addRenderableWidget(makeButton(Component.literal("Back"), settingsBackButtonX(), settingsButtonY(), settingsBackButtonWidth(), VANILLA_BUTTON_HEIGHT, button -> openEditorPage()));
        // The Close button has no field because nothing changes its state or visibility after
        // creation.
        addRenderableWidget(makeButton(Component.literal("Close"), entryPanelX(), bottomControlsY(), 116, VANILLA_BUTTON_HEIGHT, button -> onClose()));
        this.resetButton =
                addRenderableWidget(makeButton(Component.literal("Reset"), resetButtonX(), bottomControlsY(), actionButtonWidth(), VANILLA_BUTTON_HEIGHT, button -> resetSelectedRecipe()));
        this.applyButton =
                addRenderableWidget(makeButton(Component.literal("Apply"), applyButtonX(), bottomControlsY(), actionButtonWidth(), VANILLA_BUTTON_HEIGHT, button -> applyIngredientCount()));
        this.saveButton =
                addRenderableWidget(makeButton(Component.literal("Save"), saveButtonX(), bottomControlsY(), actionButtonWidth(), VANILLA_BUTTON_HEIGHT, button -> saveSelectedRecipe()));

        // These calls run only after all widgets are assigned, because `updateTabState`
        // dereferences the tab buttons, both count boxes and the recipe toggle without null
        // checks.
        rebuildEntryFilter();
        rebuildItemFilter();
        refreshSelectionState();
        updateTabState();
        updatePageState();
    }

    /**
     * Each tab calls `switchCategory`. `updateTabState` then deactivates the tab of the current
     * category so it reads as selected.
     */
    private Button makeTabButton(RecipeCategory category, int x, int y, int width) {
        return makeButton(Component.literal(category.buttonLabel()), x, y, width, VANILLA_BUTTON_HEIGHT, button -> switchCategory(category));
    }

    private Button makeButton(Component message, int x, int y, int width, int height, Button.OnPress onPress) {
        return Button.builder(message, onPress).bounds(x, y, width, height).build();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        GuiGraphicsCompat graphics = new GuiGraphicsCompat(guiGraphics);
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        drawPanel(graphics, left(), top(), panelWidth(), panelHeight());
        graphics.drawString(this.font, "TACZ Refit", left() + 14, top() + 8, 0xFFFFFF, false);
        if (this.page == Page.SETTINGS) {
            renderSettingsPage(graphics);
            renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
            renderSettingsPlaceholders(graphics);
            renderSettingsTooltips(graphics, mouseX, mouseY);
            return;
        }
        // Only the editor page shows the read-only notice. The settings page stays editable even
        // when the modpack is locked.
        if (this.modpackLocked) {
            graphics.drawString(this.font, "Modpack Lock: read-only", left() + 92, top() + 9, 0xFFFFC866, false);
        }
        graphics.drawString(this.font, this.selectedCategory.buttonLabel(), entryPanelX(), sectionHeaderY(), 0xFFE0A050, false);
        // For weapons and attachments the editor shows only the full-width entry list, and their
        // editing goes through the Edit button or a double click. The recipe panel and the item
        // browser appear only for ammo.
        if (!usesEntryBrowserLayout()) {
            graphics.drawString(this.font, "Recipe", recipePanelX(), recipeHeaderY(), 0xFFE0A050, false);
            graphics.drawString(this.font, "Item Browser", browserPanelX(), sectionHeaderY(), 0xFFE0A050, false);
        }
        renderEntryList(graphics, mouseX, mouseY);
        if (!usesEntryBrowserLayout()) {
            renderRecipePanel(graphics, mouseX, mouseY);
            renderItemBrowser(graphics, mouseX, mouseY);
            renderInputInfoIcons(graphics);
        }
        renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
        renderSearchPlaceholders(graphics);
        renderTooltips(graphics, mouseX, mouseY);
    }

    /**
     * Draws every added widget directly, after the custom panels, so the panels stay underneath
     * the buttons and boxes.
     */
    private void renderWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderSearchPlaceholders(GuiGraphicsCompat graphics) {
        renderPlaceholder(graphics, this.entrySearchBox, this.selectedCategory.searchHint(), entryPanelX(), searchInputY());
        if (!usesEntryBrowserLayout()) {
            renderPlaceholder(graphics, this.itemSearchBox, this.itemBrowserMode.searchHint(), browserPanelX(), searchInputY());
        }
    }

    private void renderSettingsPlaceholders(GuiGraphicsCompat graphics) {
        renderPlaceholder(graphics, this.lockUuidBox, "UUID, UUID, UUID", settingsContentX(), settingsUuidInputY());
    }

    /**
     * A hint is drawn only for an existing, visible and empty box, offset 4 pixels right and 6
     * pixels down inside it. Typing a single character hides the hint.
     */
    private void renderPlaceholder(GuiGraphicsCompat graphics, EditBox editBox, String text, int x, int y) {
        if (editBox == null || !editBox.visible || !editBox.getValue().isEmpty()) {
            return;
        }
        graphics.drawString(this.font, text, x + 4, y + 6, 0xFF8A8A8A, false);
    }

    /**
     * Every line is positioned from the UUID input: the three help lines at +25, +37 and +49 (12
     * pixels apart), and the toggle row at +80 through `settingsToggleY`.
     */
    private void renderSettingsPage(GuiGraphicsCompat graphics) {
        int x = settingsContentX();
        graphics.drawString(this.font, "Modpack Lock Settings", x, top() + 42, 0xFFE0A050, false);
        graphics.drawString(this.font, "Allowed editor UUIDs", x, settingsUuidLabelY(), 0xFFFFFF, false);
        graphics.drawString(this.font, "Separate multiple UUIDs with comma or space.", x, settingsUuidInputY() + 25, 0xFFB0B0B0, false);
        graphics.drawString(this.font, "The lock only works when Enabled and at least one valid UUID is listed.", x, settingsUuidInputY() + 37, 0xFFB0B0B0, false);
        graphics.drawString(this.font, "Players in the list can still edit recipes while the pack is locked.", x, settingsUuidInputY() + 49, 0xFFB0B0B0, false);
        graphics.drawString(this.font, "Lock Mode", x, settingsToggleY() - 12, 0xFFFFFF, false);
        // The status is recomputed each frame from the live box text, so it changes while the user
        // types, before anything is saved.
        graphics.drawString(this.font, lockEffectiveText(), x + 96, settingsToggleY() + 6, lockEffectiveColor(), false);
    }

    private void renderSettingsTooltips(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        // This hit box uses the same rectangle as the lock toggle button built in `init`: 86 wide
        // and one button high.
        if (inside(mouseX, mouseY, settingsContentX(), settingsToggleY(), 86, VANILLA_BUTTON_HEIGHT)) {
            graphics.renderTooltip(this.font, List.of(
                    Component.literal("Modpack Lock").withStyle(ChatFormatting.YELLOW),
                    Component.literal("When active, only listed UUIDs can edit recipes.").withStyle(ChatFormatting.GRAY),
                    Component.literal("Without a valid UUID the lock is ignored.").withStyle(ChatFormatting.GRAY)), Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Draws up to `entryRows()` rows of the filtered list starting at `entryScroll`. Row i sits at
     * `listContentY() + i * 20`, so with a scroll of 5 the first row shows filtered entry 5.
     */
    private void renderEntryList(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        int x = entryPanelX();
        int y = listPanelY();
        int width = entryPanelWidth();
        drawPanel(graphics, x, y, width, listPanelHeight());

        List<ResourceLocation> entries = getFilteredEntries();
        for (int i = 0; i < entryRows(); i++) {
            int index = entryScroll + i;
            if (index >= entries.size()) {
                break;
            }
            ResourceLocation entryId = entries.get(index);
            int rowY = listContentY() + i * ENTRY_ROW_HEIGHT;
            // The hover area is 18 pixels narrower than the panel and the row fill stops 14 pixels
            // before its edge, which keeps the scrollbar strip outside every row.
            boolean hovered = inside(mouseX, mouseY, x + 4, rowY, width - 18, ENTRY_ROW_FILL_HEIGHT);

            graphics.fill(x + 4, rowY, x + width - 14, rowY + ENTRY_ROW_FILL_HEIGHT, 0x55333333);
            // `getSelectedRecipe(entryId)` uses `computeIfAbsent`. Drawing a row therefore inserts
            // a working recipe for that entry if none exists yet, seeded from its default or as an
            // empty enabled recipe.
            drawResultIcon(graphics, this.selectedCategory, entryId, x + 8, rowY + 1, getSelectedRecipe(entryId).resultCount());
            graphics.drawString(this.font, trim(WeaponDiscoveryService.getDisplayName(this.selectedCategory, entryId), entryTextMaxLength()), x + 30, rowY + 6, 0xFFFFFF, false);
            // The Edit box appears only on the hovered row and only for weapons and attachments.
            // `handleEntryClick` and both tooltip methods hit-test the same rectangle at `rowY +
            // 2`.
            if (hovered) {
                graphics.fill(x + 4, rowY, x + width - 14, rowY + ENTRY_ROW_FILL_HEIGHT, 0x20FFFFFF);
                if (supportsStatEditing()) {
                    int editX = entryEditButtonX();
                    int editY = rowY + 2;
                    graphics.fill(editX, editY, editX + ENTRY_EDIT_BUTTON_WIDTH, editY + ENTRY_EDIT_BUTTON_HEIGHT, 0xFF363636);
                    drawBorder(graphics, editX, editY, ENTRY_EDIT_BUTTON_WIDTH, ENTRY_EDIT_BUTTON_HEIGHT);
                    graphics.drawString(this.font, "Edit", editX + (ENTRY_EDIT_BUTTON_WIDTH - this.font.width("Edit")) / 2, editY + 3, 0xFFFFFFFF, false);
                }
            }
        }
        renderScrollbar(graphics, ScrollTarget.ENTRIES);
    }

    /**
     * Called each frame in the ammo layout. Before drawing, `enforceRecipeIngredientLimit` trims
     * the recipe to the cap and clamps the selection and scroll, so every index used below is
     * valid.
     */
    private void renderRecipePanel(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        int x = recipePanelX();
        int y = listPanelY();
        int width = recipePanelWidth();
        drawPanel(graphics, x, y, width, listPanelHeight());

        ResourceLocation selectedEntry = getSelectedEntry();
        if (selectedEntry == null) {
            graphics.drawString(this.font, this.selectedCategory.emptyMessage(), x + 8, y + 8, 0xFFFF9090, false);
            return;
        }

        EditableRecipe recipe = getSelectedRecipe();
        enforceRecipeIngredientLimit(recipe);
        graphics.drawString(this.font, trim(WeaponDiscoveryService.getDisplayName(this.selectedCategory, selectedEntry), recipeTitleMaxLength()), x + 8, y + 8, 0xFFFFFF, false);
        // Ammo recipes show an Output line at y+22, which is why `recipeDividerY` moves the
        // divider and grid 10 pixels lower for ammo.
        if (this.selectedCategory == RecipeCategory.AMMO) {
            graphics.drawString(this.font, "Output: " + recipe.resultCount(), x + 8, y + 22, 0xFFD8D8A0, false);
        }
        graphics.fill(x + 8, recipeDividerY(), x + width - 12, recipeDividerY() + 1, 0xFF4A4A4A);

        List<IngredientEntry> ingredients = recipe.ingredients();
        this.recipeScroll = Mth.clamp(this.recipeScroll, 0, maxRecipeScroll());
        int recipeStartY = recipeGridY();
        // The number of visible slots is the grid capacity, limited by the ingredients left after
        // the scroll offset. With 4 columns and 2 rows (8 slots), 6 ingredients and a scroll of 0,
        // there are 6 visible slots: a full row of 4 and a centred row of 2.
        int visibleSlots = Math.min(recipeVisibleSlots(), recipeDisplayCount(recipe) - this.recipeScroll);
        for (int i = 0; i < visibleSlots; i++) {
            int index = this.recipeScroll + i;
            if (index >= ingredients.size()) {
                break;
            }
            // Column and row come from the slot's position inside the visible window, not from the
            // absolute ingredient index. Scrolling by a whole row therefore keeps each ingredient
            // in the same column.
            int column = i % recipeColumns();
            int row = i / recipeColumns();
            int rowSlots = recipeRowSlotCount(visibleSlots, row);
            int slotX = recipeRowStartX(rowSlots) + column * RECIPE_SLOT_SIZE;
            int slotY = recipeStartY + row * RECIPE_SLOT_SIZE;
            renderIngredientSlot(graphics, mouseX, mouseY, ingredients.get(index), slotX, slotY, index == this.selectedIngredientIndex);
        }
        renderScrollbar(graphics, ScrollTarget.RECIPE);
    }

    /**
     * Flips the working copy only and marks it custom. The server sees the change only after Save,
     * or after Export and Import.
     */
    private void toggleSelectedRecipeEnabled() {
        if (isReadOnly()) {
            return;
        }
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }
        recipe.setEnabled(!recipe.enabled());
        this.customRecipeKeys.add(recipe.key());
        updateRecipeEnabledButton();
    }

    /**
     * Cycles the browser to the next mode (items, tags, favorites). The selected recipe ingredient
     * is cleared and the scroll reset, because slot indices from the old list mean nothing in the
     * new one.
     */
    private void toggleItemBrowserMode() {
        this.itemBrowserMode = this.itemBrowserMode.next();
        this.itemScroll = 0;
        this.selectedIngredientIndex = -1;
        rebuildItemFilter();
        updateItemBrowserModeButton();
    }

    /**
     * Draws one ingredient: the frame is darker-highlighted when selected, a green "#" marks a tag
     * ingredient, and the count sits in the bottom-right corner. On hover, a 9x9 red corner with
     * an "x" appears; `handleRecipeClick` treats a click there as removal.
     */
    private void renderIngredientSlot(GuiGraphicsCompat graphics, int mouseX, int mouseY, IngredientEntry ingredient, int x, int y, boolean selected) {
        graphics.fill(x, y, x + RECIPE_SLOT_FRAME_SIZE, y + RECIPE_SLOT_FRAME_SIZE, selected ? SELECTED_INGREDIENT_COLOR : 0xFF3A3A3A);
        drawBorder(graphics, x, y, RECIPE_SLOT_FRAME_SIZE, RECIPE_SLOT_FRAME_SIZE);
        drawIngredientIcon(graphics, ingredient, x + RECIPE_SLOT_ICON_OFFSET, y + RECIPE_SLOT_ICON_OFFSET);
        if (ingredient.isItemTag()) {
            graphics.drawString(this.font, "#", x + 3, y + 2, 0xFFB8F080, true);
        }
        graphics.drawString(this.font, Integer.toString(ingredient.count()), x + RECIPE_SLOT_FRAME_SIZE - 12, y + RECIPE_SLOT_FRAME_SIZE - 10, 0xFFFFFF, true);
        if (inside(mouseX, mouseY, x, y, RECIPE_SLOT_FRAME_SIZE, RECIPE_SLOT_FRAME_SIZE)) {
            graphics.fill(x + RECIPE_SLOT_FRAME_SIZE - 9, y, x + RECIPE_SLOT_FRAME_SIZE, y + 9, 0xFFC44747);
            graphics.drawString(this.font, "x", x + RECIPE_SLOT_FRAME_SIZE - 9 + (9 - this.font.width("x")) / 2, y + (9 - this.font.lineHeight) / 2, 0xFFFFFFFF, false);
        }
    }

    /**
     * Lays out the browser grid centred in its panel. For a 200-wide panel, `itemBrowserColumns`
     * gives min(10, (200 - 24) / 30) = 5, the grid is 150 wide, and it starts 25 pixels in from
     * the panel's left edge.
     */
    private void renderItemBrowser(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        int x = browserPanelX();
        int y = listPanelY();
        int width = browserPanelWidth();
        int height = listPanelHeight();
        drawPanel(graphics, x, y, width, height);

        int contentWidth = itemBrowserColumns() * SLOT_SIZE;
        int startX = x + (width - contentWidth) / 2;
        int startY = listContentY();

        int visibleSlots = itemBrowserColumns() * itemBrowserRows();
        this.itemScroll = Mth.clamp(this.itemScroll, 0, maxItemScroll());
        for (int i = 0; i < visibleSlots; i++) {
            int index = this.itemScroll + i;
            if (index >= itemBrowserEntryCount()) {
                break;
            }
            int column = i % itemBrowserColumns();
            int row = i / itemBrowserColumns();
            int slotX = startX + column * SLOT_SIZE;
            int slotY = startY + row * SLOT_SIZE;
            graphics.fill(slotX, slotY, slotX + SLOT_FRAME_SIZE, slotY + SLOT_FRAME_SIZE, 0xFF3A3A3A);
            drawBorder(graphics, slotX, slotY, SLOT_FRAME_SIZE, SLOT_FRAME_SIZE);
            // The kind of slot depends on the mode. In tags mode every slot is a tag, in favorites
            // mode each entry says whether it is a tag, and in items mode every slot is a stack.
            if (itemBrowserEntryIsTag(index)) {
                ResourceLocation tagId = itemBrowserTagId(index);
                drawTagIcon(graphics, tagId, slotX + SLOT_ICON_OFFSET, slotY + SLOT_ICON_OFFSET);
                graphics.drawString(this.font, "#", slotX + 3, slotY + 2, 0xFFB8F080, true);
            } else {
                ItemStack stack = itemBrowserStack(index);
                graphics.renderItem(stack, slotX + SLOT_ICON_OFFSET, slotY + SLOT_ICON_OFFSET);
            }
            // The favorite star is right-aligned 2 pixels inside the frame. Its state is looked up
            // in the favorite store each frame, so a right-click toggle shows up on the next
            // frame.
            if (itemBrowserEntryFavorite(index)) {
                String star = "\u2605";
                graphics.drawString(this.font, star, slotX + SLOT_FRAME_SIZE - this.font.width(star) - 2, slotY + 2, 0xFFFFD35A, true);
            }
            if (inside(mouseX, mouseY, slotX, slotY, SLOT_FRAME_SIZE, SLOT_FRAME_SIZE)) {
                graphics.fill(slotX, slotY, slotX + SLOT_FRAME_SIZE, slotY + SLOT_FRAME_SIZE, 0x20FFFFFF);
            }
        }
        // An empty favorites list gets a message, and the title depends on the search box: a blank
        // query means nothing is favorited yet, otherwise the filter removed every favorite.
        if (this.itemBrowserMode == FavoriteBrowserStore.Mode.FAVORITES && this.filteredFavorites.isEmpty()) {
            String title = this.itemSearchBox == null || this.itemSearchBox.getValue().isBlank() ? "No favorites yet" : "No matching favorites";
            String hint = "Right-click to add items or tags.";
            graphics.drawString(this.font, title, x + (width - this.font.width(title)) / 2, startY + 14, 0xFFB8B8B8, false);
            graphics.drawString(this.font, hint, x + (width - this.font.width(hint)) / 2, startY + 28, 0xFF777777, false);
        }
        renderScrollbar(graphics, ScrollTarget.ITEMS);
    }

    /**
     * Each info icon is a 10x10 box. `renderTooltips` tests the same rectangles, so moving an icon
     * here requires the same change there. The output icon exists only for ammo.
     */
    private void renderInputInfoIcons(GuiGraphicsCompat graphics) {
        drawInfoIcon(graphics, recipeToggleInfoX(), recipeToggleInfoY());
        if (this.selectedCategory == RecipeCategory.AMMO) {
            drawInfoIcon(graphics, outputInfoX(), inputInfoY());
        }
        drawInfoIcon(graphics, countInfoX(), inputInfoY());
    }

    private void drawInfoIcon(GuiGraphicsCompat graphics, int x, int y) {
        graphics.fill(x, y, x + 10, y + 10, 0xFF2A2A2A);
        drawBorder(graphics, x, y, 10, 10);
        graphics.drawString(this.font, "i", x + 4, y + 1, 0xFFFFFFFF, false);
    }

    /**
     * At most one tooltip is drawn per frame. The checks stop at the first hit in this order: info
     * icons, entry rows, recipe slots, browser slots. In the entry-only layout, only entry
     * tooltips are considered.
     */
    private void renderTooltips(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        if (usesEntryBrowserLayout()) {
            renderEntryTooltips(graphics, mouseX, mouseY);
            return;
        }
        if (inside(mouseX, mouseY, recipeToggleInfoX(), recipeToggleInfoY(), 10, 10)) {
            graphics.renderTooltip(this.font, List.of(
                    Component.literal("Recipe visibility").withStyle(ChatFormatting.YELLOW),
                    Component.literal("Enabled: shows this recipe in the TACZ workbench.").withStyle(ChatFormatting.GRAY),
                    Component.literal("Disabled: hides it after Save and /reload.").withStyle(ChatFormatting.GRAY)),
                    Optional.empty(), mouseX, mouseY);
            return;
        }
        if (this.selectedCategory == RecipeCategory.AMMO && inside(mouseX, mouseY, outputInfoX(), inputInfoY(), 10, 10)) {
            graphics.renderTooltip(this.font, List.of(
                    Component.literal("Output count").withStyle(ChatFormatting.YELLOW),
                    Component.literal("Sets how many ammo items this recipe creates.").withStyle(ChatFormatting.GRAY)),
                    Optional.empty(), mouseX, mouseY);
            return;
        }
        if (inside(mouseX, mouseY, countInfoX(), inputInfoY(), 10, 10)) {
            graphics.renderTooltip(this.font, List.of(
                    Component.literal("Ingredient count").withStyle(ChatFormatting.YELLOW),
                    Component.literal("Sets how many of the selected recipe item are required.").withStyle(ChatFormatting.GRAY)),
                    Optional.empty(), mouseX, mouseY);
            return;
        }

        List<ResourceLocation> entries = getFilteredEntries();
        for (int i = 0; i < entryRows(); i++) {
            int index = this.entryScroll + i;
            if (index >= entries.size()) {
                break;
            }
            int rowY = listContentY() + i * ENTRY_ROW_HEIGHT;
            if (supportsStatEditing() && inside(mouseX, mouseY, entryEditButtonX(), rowY + 2, ENTRY_EDIT_BUTTON_WIDTH, ENTRY_EDIT_BUTTON_HEIGHT)) {
                graphics.renderTooltip(this.font, List.of(
                        Component.literal(this.selectedCategory == RecipeCategory.WEAPONS ? "Edit weapon" : "Edit attachment").withStyle(ChatFormatting.YELLOW),
                        Component.literal("Opens the detailed TACZ data editor.").withStyle(ChatFormatting.GRAY)),
                        Optional.empty(), mouseX, mouseY);
                return;
            }
            if (inside(mouseX, mouseY, entryPanelX() + 4, rowY, entryPanelWidth() - 18, ENTRY_ROW_FILL_HEIGHT)) {
                graphics.renderTooltip(this.font, Component.literal(entries.get(index).toString()), mouseX, mouseY);
                return;
            }
        }

        // This repeats the slot layout math from `renderRecipePanel` and `handleRecipeClick`. All
        // three must stay identical, or tooltips and clicks will land on the wrong ingredient.
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe != null) {
            enforceRecipeIngredientLimit(recipe);
            int visibleSlots = Math.min(recipeVisibleSlots(), recipeDisplayCount(recipe) - this.recipeScroll);
            for (int i = 0; i < visibleSlots; i++) {
                int index = this.recipeScroll + i;
                if (index >= recipe.ingredients().size()) {
                    break;
                }
                int column = i % recipeColumns();
                int row = i / recipeColumns();
                int rowSlots = recipeRowSlotCount(visibleSlots, row);
                int slotX = recipeRowStartX(rowSlots) + column * RECIPE_SLOT_SIZE;
                int slotY = recipeGridY() + row * RECIPE_SLOT_SIZE;
                if (inside(mouseX, mouseY, slotX, slotY, RECIPE_SLOT_FRAME_SIZE, RECIPE_SLOT_FRAME_SIZE)) {
                    IngredientEntry ingredient = recipe.ingredients().get(index);
                    ItemStack stack = ingredient.toStack();
                    // Tag ingredients are named as a green "#id". Item ingredients use the display
                    // name, or the raw item id when `toStack()` yields an empty stack, for example
                    // for an item that no longer resolves.
                    Component name = ingredient.isItemTag() ? Component.literal("#" + ingredient.ingredientId()).withStyle(ChatFormatting.GREEN)
                            : stack.isEmpty() ? Component.literal(ingredient.itemId().toString()) : getDisplayName(stack);
                    graphics.renderTooltip(this.font, List.of(
                            name,
                            Component.literal((ingredient.isItemTag() ? "Tag: " : "ID: ") + ingredient.ingredientId()).withStyle(ChatFormatting.GRAY),
                            Component.literal("NBT: " + (ingredient.hasTag() ? "yes" : "no")).withStyle(ChatFormatting.DARK_GRAY),
                            Component.literal("Count: " + ingredient.count()).withStyle(ChatFormatting.YELLOW)),
                            Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
        }

        // The same grid origin and slot math as `renderItemBrowser` and `handleItemBrowserClick`.
        int startX = browserPanelX() + (browserPanelWidth() - (itemBrowserColumns() * SLOT_SIZE)) / 2;
        int startY = listContentY();
        int visibleSlots = itemBrowserColumns() * itemBrowserRows();
        for (int i = 0; i < visibleSlots; i++) {
            int index = this.itemScroll + i;
            if (index >= itemBrowserEntryCount()) {
                break;
            }
            int column = i % itemBrowserColumns();
            int row = i / itemBrowserColumns();
            int slotX = startX + column * SLOT_SIZE;
            int slotY = startY + row * SLOT_SIZE;
            if (inside(mouseX, mouseY, slotX, slotY, SLOT_FRAME_SIZE, SLOT_FRAME_SIZE)) {
                List<Component> tooltip = new ArrayList<>();
                if (itemBrowserEntryIsTag(index)) {
                    ResourceLocation tagId = itemBrowserTagId(index);
                    tooltip.add(Component.literal("#" + tagId).withStyle(ChatFormatting.GREEN));
                    tooltip.add(Component.literal("Forge item tag group").withStyle(ChatFormatting.GRAY));
                    tooltip.add(Component.literal("Adds every item in this tag as one ingredient.").withStyle(ChatFormatting.YELLOW));
                } else {
                    ItemStack stack = itemBrowserStack(index);
                    ResourceLocation itemId = RegistryCompat.getItemId(stack.getItem());
                    Component idLine = itemId == null ? Component.literal("unknown").withStyle(ChatFormatting.GRAY)
                            : Component.literal(itemId.toString()).withStyle(ChatFormatting.GRAY);
                    tooltip.add(getDisplayName(stack));
                    tooltip.add(idLine);
                }
                tooltip.add(Component.literal(itemBrowserEntryFavorite(index) ? "Right-click to remove from favorites." : "Right-click to add to favorites.").withStyle(ChatFormatting.GOLD));
                graphics.renderTooltip(this.font, tooltip, Optional.empty(), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Used in the weapons and attachments layout, where only the entry list exists: the Edit
     * button tooltip takes priority over the row's id tooltip.
     */
    private void renderEntryTooltips(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        List<ResourceLocation> entries = getFilteredEntries();
        for (int i = 0; i < entryRows(); i++) {
            int index = this.entryScroll + i;
            if (index >= entries.size()) {
                break;
            }
            int rowY = listContentY() + i * ENTRY_ROW_HEIGHT;
            if (supportsStatEditing() && inside(mouseX, mouseY, entryEditButtonX(), rowY + 2, ENTRY_EDIT_BUTTON_WIDTH, ENTRY_EDIT_BUTTON_HEIGHT)) {
                graphics.renderTooltip(this.font, List.of(
                        Component.literal(this.selectedCategory == RecipeCategory.WEAPONS ? "Edit weapon" : "Edit attachment").withStyle(ChatFormatting.YELLOW),
                        Component.literal("Opens the detailed TACZ data editor.").withStyle(ChatFormatting.GRAY)),
                        Optional.empty(), mouseX, mouseY);
                return;
            }
            if (inside(mouseX, mouseY, entryPanelX() + 4, rowY, entryPanelWidth() - 18, ENTRY_ROW_FILL_HEIGHT)) {
                graphics.renderTooltip(this.font, Component.literal(entries.get(index).toString()), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click on a visible, active count or output box triggers the typing
        // preparation below. The order of checks that follows decides which control gets a click:
        // widgets, then scrollbars, entry rows, recipe slots, and finally the item browser. The
        // settings page hides all but its widgets, so there the click ends after them.
        boolean countInputClicked = button == 0 && isCountInputMouseOver(mouseX, mouseY);
        // Widgets get the click first. `countInputClicked` is computed before dispatch and used
        // only when a widget actually consumed the click.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            if (countInputClicked) {
                prepareCountInputForTyping(mouseX, mouseY);
            }
            return true;
        }
        // On the settings page, a click that no widget took goes nowhere, because the editor lists
        // are not drawn there.
        if (this.page == Page.SETTINGS) {
            return false;
        }
        // Only the left button can start a scrollbar drag. A press on a track with nothing to
        // scroll falls through to the lists below.
        if (button == 0 && beginScrollbarDrag(mouseX, mouseY)) {
            return true;
        }
        if (handleEntryClick(mouseX, mouseY, button)) {
            return true;
        }
        if (handleRecipeClick(mouseX, mouseY)) {
            return true;
        }
        return handleItemBrowserClick(mouseX, mouseY, button);
    }

    /**
     * True when the pointer is over either the ingredient count box or the ammo output box. A
     * hidden or inactive box never counts.
     */
    private boolean isCountInputMouseOver(double mouseX, double mouseY) {
        return isInputMouseOver(this.countEditBox, mouseX, mouseY) || isInputMouseOver(this.resultCountEditBox, mouseX, mouseY);
    }

    private boolean isInputMouseOver(EditBox editBox, double mouseX, double mouseY) {
        return editBox != null && editBox.visible && editBox.active && editBox.isMouseOver(mouseX, mouseY);
    }

    private void prepareCountInputForTyping(double mouseX, double mouseY) {
        prepareInputForTyping(this.countEditBox, mouseX, mouseY);
        prepareInputForTyping(this.resultCountEditBox, mouseX, mouseY);
    }

    /**
     * Prepares a box for typing: a lone "1" (the value a new ingredient or default output shows)
     * is cleared outright. Any other value is fully selected by anchoring the highlight at 0 and
     * putting the cursor at the end. Clicking a box showing "16" and typing "32" therefore gives
     * "32".
     */
    private void prepareInputForTyping(EditBox editBox, double mouseX, double mouseY) {
        if (!isInputMouseOver(editBox, mouseX, mouseY)) {
            return;
        }
        if ("1".equals(editBox.getValue())) {
            editBox.setValue("");
            return;
        }
        editBox.setHighlightPos(0);
        editBox.setCursorPosition(editBox.getValue().length());
    }

    /**
     * Walks the visible rows, and the first row under the pointer takes the click. Inside that
     * row, a left click on the Edit box sends an editor request without changing the selection.
     * Any other click on the row selects the entry, clears the ingredient selection and recipe
     * scroll, and refreshes the selection state.
     */
    private boolean handleEntryClick(double mouseX, double mouseY, int button) {
        List<ResourceLocation> entries = getFilteredEntries();
        for (int i = 0; i < entryRows(); i++) {
            int index = this.entryScroll + i;
            if (index >= entries.size()) {
                break;
            }
            int rowY = listContentY() + i * ENTRY_ROW_HEIGHT;
            if (inside(mouseX, mouseY, entryPanelX() + 4, rowY, entryPanelWidth() - 18, ENTRY_ROW_FILL_HEIGHT)) {
                ResourceLocation entryId = entries.get(index);
                if (button == 0 && supportsStatEditing() && inside(mouseX, mouseY, entryEditButtonX(), rowY + 2, ENTRY_EDIT_BUTTON_WIDTH, ENTRY_EDIT_BUTTON_HEIGHT)) {
                    requestEntryEditor(entryId);
                    return true;
                }
                // Only left clicks are recorded for double-click detection. A right click selects
                // the row but never opens the editor and does not disturb the stored first click.
                boolean openEditor = button == 0 && registerEntryClick(entryId);
                this.selectedEntries.put(this.selectedCategory, entryId);
                this.selectedIngredientIndex = -1;
                this.recipeScroll = 0;
                refreshSelectionState();
                // The double-click check runs before the selection changes, but the editor request
                // is sent only afterwards and only for weapons and attachments. A double click on
                // an ammo entry just selects it.
                if (openEditor && supportsStatEditing()) {
                    requestEntryEditor(entryId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A double click requires the same category, the same entry and at most 350 ms since the
     * stored click. For clicks at t = 0, 200 and 400 ms, the click at 200 is a double (200 ≤ 350)
     * and clears the memory, so the click at 400 is recorded as a new first click.
     */
    private boolean registerEntryClick(ResourceLocation entryId) {
        long now = System.currentTimeMillis();
        boolean doubleClick = this.selectedCategory == this.lastClickedCategory
                && entryId.equals(this.lastClickedEntry)
                && now - this.lastEntryClickTime <= DOUBLE_CLICK_INTERVAL_MS;
        this.lastClickedCategory = doubleClick ? null : this.selectedCategory;
        this.lastClickedEntry = doubleClick ? null : entryId;
        this.lastEntryClickTime = doubleClick ? 0L : now;
        return doubleClick;
    }

    /**
     * Only sends the request with the current category and entry id. Nothing in this screen
     * changes in response here.
     */
    private void requestEntryEditor(ResourceLocation entryId) {
        NetworkHandler.sendToServer(new RequestStatEditorC2SPacket(this.selectedCategory, entryId));
    }

    /**
     * Returns false outside the ammo layout or with no recipe, so the click can fall through to
     * the item browser. The slot grid is computed exactly as in rendering, after the same
     * trimming.
     */
    private boolean handleRecipeClick(double mouseX, double mouseY) {
        if (usesEntryBrowserLayout()) {
            return false;
        }
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return false;
        }
        enforceRecipeIngredientLimit(recipe);
        int visibleSlots = Math.min(recipeVisibleSlots(), recipeDisplayCount(recipe) - this.recipeScroll);
        for (int i = 0; i < visibleSlots; i++) {
            int index = this.recipeScroll + i;
            if (index >= recipe.ingredients().size()) {
                break;
            }
            int column = i % recipeColumns();
            int row = i / recipeColumns();
            int rowSlots = recipeRowSlotCount(visibleSlots, row);
            int slotX = recipeRowStartX(rowSlots) + column * RECIPE_SLOT_SIZE;
            int slotY = recipeGridY() + row * RECIPE_SLOT_SIZE;
            if (!inside(mouseX, mouseY, slotX, slotY, RECIPE_SLOT_FRAME_SIZE, RECIPE_SLOT_FRAME_SIZE)) {
                continue;
            }
            // A press in the top-right 9x9 corner removes the ingredient. When the screen is
            // read-only, the click is still consumed so it does not select the slot underneath.
            if (inside(mouseX, mouseY, slotX + RECIPE_SLOT_FRAME_SIZE - 9, slotY, 9, 9)) {
                if (isReadOnly()) {
                    return true;
                }
                recipe.ingredients().remove(index);
                this.customRecipeKeys.add(recipe.key());
                // Keeps the selection on the same ingredient after removal. If the selected
                // ingredient was removed, nothing is selected. If a lower index was removed, the
                // selection shifts down by one: selected 3, remove 1, now selected 2.
                if (this.selectedIngredientIndex == index) {
                    this.selectedIngredientIndex = -1;
                } else if (this.selectedIngredientIndex > index) {
                    this.selectedIngredientIndex--;
                }
                // Removal can shrink the list below the current window, so the scroll is clamped
                // to the new maximum.
                this.recipeScroll = Mth.clamp(this.recipeScroll, 0, maxRecipeScroll());
                return true;
            }
            // Selecting an ingredient loads its count into the count box, so Apply without typing
            // writes back the same number.
            this.selectedIngredientIndex = index;
            this.countEditBox.setValue(Integer.toString(recipe.ingredients().get(index).count()));
            return true;
        }
        return false;
    }

    /**
     * Left click adds the slot as an ingredient and right click toggles its favorite state; other
     * buttons are ignored. The refilter after a toggle matters in favorites mode, where an
     * unfavorited entry leaves the list immediately.
     */
    private boolean handleItemBrowserClick(double mouseX, double mouseY, int button) {
        if (usesEntryBrowserLayout() || button != 0 && button != 1) {
            return false;
        }
        int startX = browserPanelX() + (browserPanelWidth() - (itemBrowserColumns() * SLOT_SIZE)) / 2;
        int startY = listContentY();
        int visibleSlots = itemBrowserColumns() * itemBrowserRows();
        for (int i = 0; i < visibleSlots; i++) {
            int index = this.itemScroll + i;
            if (index >= itemBrowserEntryCount()) {
                break;
            }
            int column = i % itemBrowserColumns();
            int row = i / itemBrowserColumns();
            int slotX = startX + column * SLOT_SIZE;
            int slotY = startY + row * SLOT_SIZE;
            if (inside(mouseX, mouseY, slotX, slotY, SLOT_FRAME_SIZE, SLOT_FRAME_SIZE)) {
                if (button == 1) {
                    toggleItemBrowserFavorite(index);
                    rebuildItemFilter();
                } else {
                    // When the screen is read-only, a left click on a slot is consumed without
                    // adding anything.
                    if (isReadOnly()) {
                        return true;
                    }
                    if (itemBrowserEntryIsTag(index)) {
                        addTagIngredient(itemBrowserTagId(index));
                    } else {
                        addIngredient(itemBrowserStack(index));
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double scrollY) {
        if (inside(mouseX, mouseY, entryPanelX(), listPanelY(), entryPanelWidth(), listPanelHeight())) {
            this.entryScroll = Mth.clamp((int) Math.round(this.entryScroll - scrollY), 0, maxEntryScroll());
            return true;
        }
        if (usesEntryBrowserLayout()) {
            return super.mouseScrolled(mouseX, mouseY, deltaX, scrollY);
        }
        if (inside(mouseX, mouseY, recipePanelX(), listPanelY(), recipePanelWidth(), listPanelHeight())) {
            int step = recipeColumns();
            this.recipeScroll = Mth.clamp((int) Math.round(this.recipeScroll - scrollY * step), 0, maxRecipeScroll());
            return true;
        }
        if (inside(mouseX, mouseY, browserPanelX(), listPanelY(), browserPanelWidth(), listPanelHeight())) {
            int step = itemBrowserColumns();
            this.itemScroll = Mth.clamp((int) Math.round(this.itemScroll - scrollY * step), 0, maxItemScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, scrollY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags move a scrollbar only while a target was set by a press on a track. Other drags go
        // to the widgets.
        if (button == 0 && this.draggingScrollTarget != null) {
            updateDraggedScrollbar(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends a scrollbar drag, even one the widgets handle.
        this.draggingScrollTarget = null;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * No geometry means an empty list, so nothing is drawn. With nothing to scroll, the track is
     * drawn dimmed without a thumb, which matches `beginScrollbarDrag` refusing to start a drag.
     */
    private void renderScrollbar(GuiGraphicsCompat graphics, ScrollTarget target) {
        ScrollbarGeometry geometry = scrollbarGeometry(target);
        if (geometry == null) {
            return;
        }
        graphics.fill(geometry.x(), geometry.y(), geometry.x() + geometry.width(), geometry.y() + geometry.height(), 0x66000000);
        if (geometry.maxScroll() <= 0) {
            graphics.fill(geometry.x() + 1, geometry.y() + 1, geometry.x() + geometry.width() - 1, geometry.y() + geometry.height() - 1, 0x55333333);
            return;
        }
        graphics.fill(geometry.x(), geometry.thumbY(), geometry.x() + geometry.width(), geometry.thumbY() + geometry.thumbHeight(), 0xFF9A9A9A);
        graphics.fill(geometry.x() + 1, geometry.thumbY() + 1, geometry.x() + geometry.width() - 1, geometry.thumbY() + geometry.thumbHeight() - 1, 0xFFC8C8C8);
    }

    /**
     * The entry scrollbar is tried first because it exists in both layouts. The recipe and item
     * scrollbars are checked only in the ammo layout, where they are drawn.
     */
    private boolean beginScrollbarDrag(double mouseX, double mouseY) {
        if (beginScrollbarDrag(ScrollTarget.ENTRIES, mouseX, mouseY)) {
            return true;
        }
        if (usesEntryBrowserLayout()) {
            return false;
        }
        if (beginScrollbarDrag(ScrollTarget.RECIPE, mouseX, mouseY)) {
            return true;
        }
        return beginScrollbarDrag(ScrollTarget.ITEMS, mouseX, mouseY);
    }

    private boolean beginScrollbarDrag(ScrollTarget target, double mouseX, double mouseY) {
        ScrollbarGeometry geometry = scrollbarGeometry(target);
        if (geometry == null || geometry.maxScroll() <= 0) {
            return false;
        }
        // The hit zone is 2 pixels wider than the track on each side, which makes the 6-pixel bar
        // easier to grab.
        if (!inside(mouseX, mouseY, geometry.x() - 2, geometry.y(), geometry.width() + 4, geometry.height())) {
            return false;
        }
        this.draggingScrollTarget = target;
        // Grabbing the thumb keeps the pointer's offset inside it. Clicking elsewhere on the track
        // centres the thumb under the pointer and scrolls there at once, before any drag.
        if (inside(mouseX, mouseY, geometry.x() - 2, geometry.thumbY(), geometry.width() + 4, geometry.thumbHeight())) {
            this.scrollbarDragOffset = (int) Math.round(mouseY - geometry.thumbY());
        } else {
            this.scrollbarDragOffset = geometry.thumbHeight() / 2;
            updateDraggedScrollbar(mouseY);
        }
        return true;
    }

    /**
     * Maps the thumb's top edge back to a scroll offset: raw = round((thumbY - trackY) × maxScroll
     * / travel). With a 200-pixel track, a 50-pixel thumb (travel 150) and maxScroll 30, a thumb
     * 75 pixels down gives round(75 × 30 / 150) = 15.
     */
    private void updateDraggedScrollbar(double mouseY) {
        if (this.draggingScrollTarget == null) {
            return;
        }
        ScrollbarGeometry geometry = scrollbarGeometry(this.draggingScrollTarget);
        if (geometry == null || geometry.maxScroll() <= 0) {
            return;
        }
        int travel = geometry.height() - geometry.thumbHeight();
        // Travel is zero when the thumb fills the track, which `scrollbarGeometry` allows when the
        // minimum thumb height reaches the track height. The scroll then snaps to 0 instead of
        // dividing by zero.
        if (travel <= 0) {
            setScroll(this.draggingScrollTarget, 0);
            return;
        }
        int thumbY = Mth.clamp((int) Math.round(mouseY - this.scrollbarDragOffset), geometry.y(), geometry.y() + travel);
        int rawScroll = Math.round((thumbY - geometry.y()) * (float) geometry.maxScroll() / travel);
        setScroll(this.draggingScrollTarget, rawScroll);
    }

    /**
     * The thumb height is proportional to visible / total, clamped between 18 pixels and the track
     * height. The thumb position is proportional to scroll / maxScroll. For a 300-pixel track with
     * 11 visible and 44 total items: thumb height = 75, maxScroll = 33, and at scroll 11 the thumb
     * sits round(225 × 11 / 33) = 75 pixels down.
     */
    private ScrollbarGeometry scrollbarGeometry(ScrollTarget target) {
        int total = totalScrollItems(target);
        int visible = visibleScrollItems(target);
        if (total <= 0 || visible <= 0) {
            return null;
        }
        int panelX = scrollPanelX(target);
        int panelY = listPanelY();
        int panelWidth = scrollPanelWidth(target);
        int panelHeight = listPanelHeight();
        int barX = panelX + panelWidth - SCROLLBAR_MARGIN - SCROLLBAR_WIDTH;
        int barY = panelY + SCROLLBAR_MARGIN;
        int barHeight = Math.max(SCROLLBAR_MIN_THUMB_HEIGHT, panelHeight - SCROLLBAR_MARGIN * 2);
        int maxScroll = Math.max(0, total - visible);
        int thumbHeight = barHeight;
        int thumbY = barY;
        if (maxScroll > 0) {
            thumbHeight = Mth.clamp(Math.round(barHeight * ((float) visible / total)), SCROLLBAR_MIN_THUMB_HEIGHT, barHeight);
            // Travel is at least 1 so the later ratio never collapses, even when the clamped thumb
            // height equals the track height.
            int travel = Math.max(1, barHeight - thumbHeight);
            thumbY = barY + Math.round(travel * ((float) getScroll(target) / maxScroll));
        }
        return new ScrollbarGeometry(barX, barY, SCROLLBAR_WIDTH, barHeight, thumbY, thumbHeight, maxScroll);
    }

    private int scrollPanelX(ScrollTarget target) {
        return switch (target) {
            case ENTRIES -> entryPanelX();
            case RECIPE -> recipePanelX();
            case ITEMS -> browserPanelX();
        };
    }

    private int scrollPanelWidth(ScrollTarget target) {
        return switch (target) {
            case ENTRIES -> entryPanelWidth();
            case RECIPE -> recipePanelWidth();
            case ITEMS -> browserPanelWidth();
        };
    }

    /**
     * The recipe count goes through `recipeDisplayCount`, so a recipe holding more than the cap
     * still scrolls as if it had 8 ingredients.
     */
    private int totalScrollItems(ScrollTarget target) {
        return switch (target) {
            case ENTRIES -> getFilteredEntries().size();
            case RECIPE -> {
                EditableRecipe recipe = getSelectedRecipe();
                yield recipe == null ? 0 : recipeDisplayCount(recipe);
            }
            case ITEMS -> itemBrowserEntryCount();
        };
    }

    private int visibleScrollItems(ScrollTarget target) {
        return switch (target) {
            case ENTRIES -> entryRows();
            case RECIPE -> recipeVisibleSlots();
            case ITEMS -> itemBrowserColumns() * itemBrowserRows();
        };
    }

    private int getScroll(ScrollTarget target) {
        return switch (target) {
            case ENTRIES -> this.entryScroll;
            case RECIPE -> this.recipeScroll;
            case ITEMS -> this.itemScroll;
        };
    }

    /**
     * Every assignment is clamped to that list's current maximum, so a drag past the track ends
     * cannot store an out-of-range offset.
     */
    private void setScroll(ScrollTarget target, int scroll) {
        switch (target) {
            case ENTRIES -> this.entryScroll = Mth.clamp(scroll, 0, maxEntryScroll());
            case RECIPE -> this.recipeScroll = Mth.clamp(scroll, 0, maxRecipeScroll());
            case ITEMS -> this.itemScroll = Mth.clamp(scroll, 0, maxItemScroll());
        }
    }

    /**
     * Each maximum is the total minus what fits on screen, floored at 0. With 30 filtered entries
     * and 11 rows, the entry scroll can reach 19.
     */
    private int maxEntryScroll() {
        return Math.max(0, getFilteredEntries().size() - entryRows());
    }

    private int maxRecipeScroll() {
        EditableRecipe recipe = getSelectedRecipe();
        return recipe == null ? 0 : Math.max(0, recipeDisplayCount(recipe) - recipeVisibleSlots());
    }

    private int maxItemScroll() {
        return Math.max(0, itemBrowserEntryCount() - (itemBrowserColumns() * itemBrowserRows()));
    }

    /**
     * The count comes from the filtered list of the current mode only, which matches the one list
     * `rebuildItemFilter` filled.
     */
    private int itemBrowserEntryCount() {
        return switch (this.itemBrowserMode) {
            case ITEMS -> this.filteredItems.size();
            case TAGS -> this.filteredItemTags.size();
            case FAVORITES -> this.filteredFavorites.size();
        };
    }

    /**
     * In tags mode every slot is a tag and in items mode none is. In favorites mode the entry
     * itself decides, since favorites mix items and tags.
     */
    private boolean itemBrowserEntryIsTag(int index) {
        return this.itemBrowserMode == FavoriteBrowserStore.Mode.TAGS
                || this.itemBrowserMode == FavoriteBrowserStore.Mode.FAVORITES && this.filteredFavorites.get(index).isTag();
    }

    /**
     * Callers invoke this only when `itemBrowserEntryIsTag` returned true for the same index, so
     * the favorites lookup always reaches a tag entry.
     */
    private ResourceLocation itemBrowserTagId(int index) {
        return this.itemBrowserMode == FavoriteBrowserStore.Mode.TAGS
                ? this.filteredItemTags.get(index)
                : this.filteredFavorites.get(index).tagId();
    }

    /**
     * Likewise, called only for non-tag slots, so in favorites mode the entry holds a stack.
     */
    private ItemStack itemBrowserStack(int index) {
        return this.itemBrowserMode == FavoriteBrowserStore.Mode.ITEMS
                ? this.filteredItems.get(index)
                : this.filteredFavorites.get(index).stack();
    }

    /**
     * Favorite state is read from the store on every call instead of being cached, so stars and
     * tooltips follow toggles immediately.
     */
    private boolean itemBrowserEntryFavorite(int index) {
        return itemBrowserEntryIsTag(index) ? FavoriteBrowserStore.isTagFavorite(itemBrowserTagId(index))
                : FavoriteBrowserStore.isItemFavorite(itemBrowserStack(index));
    }

    /**
     * The store is updated in place. The caller refilters afterwards so favorites mode drops or
     * gains the entry.
     */
    private void toggleItemBrowserFavorite(int index) {
        if (itemBrowserEntryIsTag(index)) {
            FavoriteBrowserStore.toggleTag(itemBrowserTagId(index));
        } else {
            FavoriteBrowserStore.toggleItem(itemBrowserStack(index));
        }
    }

    /**
     * Trims from the end until at most 8 ingredients remain. A selection past the new end moves to
     * the last ingredient, or to -1 when the list is empty, and the recipe scroll is clamped.
     * Rendering, tooltips, clicks and every edit path call it first, so they all see the same
     * trimmed list.
     */
    private void enforceRecipeIngredientLimit(EditableRecipe recipe) {
        if (recipe == null) {
            return;
        }
        while (recipe.ingredients().size() > MAX_RECIPE_INGREDIENTS) {
            recipe.ingredients().remove(recipe.ingredients().size() - 1);
        }
        if (this.selectedIngredientIndex >= recipe.ingredients().size()) {
            this.selectedIngredientIndex = recipe.ingredients().isEmpty() ? -1 : recipe.ingredients().size() - 1;
        }
        this.recipeScroll = Mth.clamp(this.recipeScroll, 0, maxRecipeScroll());
    }

    /**
     * The count used for scrolling and layout, never above the cap even before trimming.
     */
    private int recipeDisplayCount(EditableRecipe recipe) {
        return Math.min(MAX_RECIPE_INGREDIENTS, recipe.ingredients().size());
    }

    /**
     * Ammo adds 10 pixels below the title for the Output line, which shifts the divider and the
     * slot grid down.
     */
    private int recipeDividerY() {
        return listPanelY() + (this.selectedCategory == RecipeCategory.AMMO ? 38 : 28);
    }

    private int recipeGridY() {
        return recipeDividerY() + 8;
    }

    /**
     * Returns how many slots a row holds: full rows hold `recipeColumns()`, and the last row holds
     * the remainder, at least 1. With 6 visible slots and 4 columns, row 0 holds 4 and row 1 holds
     * 2.
     */
    private int recipeRowSlotCount(int visibleSlots, int row) {
        int remainingSlots = Math.max(0, visibleSlots - row * recipeColumns());
        return Math.max(1, Math.min(recipeColumns(), remainingSlots));
    }

    /**
     * Centres a row inside the panel's content area, which has 8-pixel margins. In a 200-wide
     * panel the content is 184 wide, a 2-slot row is 2 × 36 - 2 = 70 wide, so it starts 57 pixels
     * into the content. If the row is wider than the content, it starts at the content's left
     * edge.
     */
    private int recipeRowStartX(int rowSlots) {
        int gridWidth = rowSlots * RECIPE_SLOT_SIZE - 2;
        int contentLeft = recipePanelX() + 8;
        int contentRight = recipePanelX() + recipePanelWidth() - 8;
        int availableWidth = Math.max(gridWidth, contentRight - contentLeft);
        return contentLeft + Math.max(0, (availableWidth - gridWidth) / 2);
    }

    /**
     * Sends only the selected recipe. For ammo, the output box is read first, keeping the current
     * count when the text is not a number. The ingredient count box is not read here; Apply writes
     * it.
     */
    private void saveSelectedRecipe() {
        if (isReadOnly()) {
            sendClientMessage("TACZ Refit is locked by this modpack.");
            return;
        }
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }
        enforceRecipeIngredientLimit(recipe);
        if (this.selectedCategory == RecipeCategory.AMMO) {
            recipe.setResultCount(parsePositiveNumber(this.resultCountEditBox.getValue(), recipe.resultCount()));
            this.resultCountEditBox.setValue(Integer.toString(recipe.resultCount()));
        }
        this.customRecipeKeys.add(recipe.key());
        NetworkHandler.sendToServer(new SaveWeaponRecipeC2SPacket(recipe));
    }

    /**
     * Asks for confirmation on a separate screen. The category and entry are captured first, so
     * the reset targets the recipe that was selected when Reset was pressed.
     */
    private void resetSelectedRecipe() {
        if (isReadOnly()) {
            sendClientMessage("TACZ Refit is locked by this modpack.");
            return;
        }
        ResourceLocation selectedEntry = getSelectedEntry();
        if (selectedEntry == null) {
            return;
        }
        RecipeCategory category = this.selectedCategory;
        EditableRecipe baseRecipe = this.baseRecipesByCategory.get(category).get(selectedEntry);
        if (baseRecipe == null) {
            sendClientMessage("No TACZ default recipe found for " + selectedEntry + ".");
            return;
        }

        this.minecraft.setScreen(new ConfirmScreen(
                confirmed -> {
                    // Returning to this screen runs `init` again before the reset is applied. The
                    // reset then works on the new widgets, and the refresh calls inside it update
                    // them.
                    this.minecraft.setScreen(this);
                    if (confirmed) {
                        resetSelectedRecipeConfirmed(category, selectedEntry);
                    }
                },
                Component.literal("Reset recipe?"),
                Component.literal("Warning: you are about to reset this recipe to the original TACZ/Add-on recipe.")));
    }

    /**
     * Checks again for a default. It then replaces the working copy with a copy of the default and
     * removes the key from the custom set, so Export leaves it out. The ingredient selection and
     * recipe scroll are cleared before the server is told.
     */
    private void resetSelectedRecipeConfirmed(RecipeCategory category, ResourceLocation selectedEntry) {
        EditableRecipe baseRecipe = this.baseRecipesByCategory.get(category).get(selectedEntry);
        if (baseRecipe == null) {
            sendClientMessage("No TACZ default recipe found for " + selectedEntry + ".");
            return;
        }
        this.recipesByCategory.get(category).put(selectedEntry, baseRecipe.copy());
        this.customRecipeKeys.remove(baseRecipe.key());
        this.selectedIngredientIndex = -1;
        this.recipeScroll = 0;
        refreshSelectionState();
        updateTabState();
        NetworkHandler.sendToServer(new ResetWeaponRecipeC2SPacket(category, selectedEntry));
        sendClientMessage("Reset TACZ Refit recipe: " + selectedEntry + ".");
    }

    /**
     * When the recipe is already full, nothing is added: the last slot is selected instead, the
     * grid scrolls to it, and its count is shown. An item without a registry id is ignored. A new
     * ingredient starts at count 1, keeps the stack's portable tag, becomes the selection, and
     * leaves the count box empty for typing.
     */
    private void addIngredient(ItemStack stack) {
        if (isReadOnly()) {
            return;
        }
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }
        enforceRecipeIngredientLimit(recipe);
        if (recipe.ingredients().size() >= MAX_RECIPE_INGREDIENTS) {
            this.selectedIngredientIndex = MAX_RECIPE_INGREDIENTS - 1;
            this.recipeScroll = maxRecipeScroll();
            this.countEditBox.setValue(Integer.toString(recipe.ingredients().get(this.selectedIngredientIndex).count()));
            return;
        }
        ResourceLocation itemId = RegistryCompat.getItemId(stack.getItem());
        if (itemId == null) {
            return;
        }

        recipe.ingredients().add(IngredientEntry.item(itemId, StackCompat.getPortableTag(stack), 1));
        this.customRecipeKeys.add(recipe.key());
        this.selectedIngredientIndex = recipe.ingredients().size() - 1;
        this.recipeScroll = maxRecipeScroll();
        this.countEditBox.setValue("");
    }

    /**
     * Same flow as `addIngredient`, except a tag ingredient carries only the tag id and a count,
     * with no item data.
     */
    private void addTagIngredient(ResourceLocation tagId) {
        if (isReadOnly()) {
            return;
        }
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }
        enforceRecipeIngredientLimit(recipe);
        if (recipe.ingredients().size() >= MAX_RECIPE_INGREDIENTS) {
            this.selectedIngredientIndex = MAX_RECIPE_INGREDIENTS - 1;
            this.recipeScroll = maxRecipeScroll();
            this.countEditBox.setValue(Integer.toString(recipe.ingredients().get(this.selectedIngredientIndex).count()));
            return;
        }
        recipe.ingredients().add(IngredientEntry.itemTag(tagId, 1));
        this.customRecipeKeys.add(recipe.key());
        this.selectedIngredientIndex = recipe.ingredients().size() - 1;
        this.recipeScroll = maxRecipeScroll();
        this.countEditBox.setValue("");
    }

    /**
     * Builds a new entry with the given count, keeping the tag id, or the item id and its data.
     * Ingredient lists are updated by replacing entries, never by changing one in place.
     */
    private IngredientEntry withIngredientCount(IngredientEntry ingredient, int count) {
        return ingredient.isItemTag()
                ? IngredientEntry.itemTag(ingredient.ingredientId(), count)
                : IngredientEntry.item(ingredient.itemId(), ingredient.tag(), count);
    }

    /**
     * For ammo, the output count is applied even when no ingredient is selected. The ingredient
     * count falls back to 1 when the text is not a positive number: "0", "-5" and "abc" all become
     * 1. The box then shows the stored value.
     */
    private void applyIngredientCount() {
        if (isReadOnly()) {
            return;
        }
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }
        enforceRecipeIngredientLimit(recipe);
        if (this.selectedCategory == RecipeCategory.AMMO) {
            recipe.setResultCount(parsePositiveNumber(this.resultCountEditBox.getValue(), recipe.resultCount()));
            this.resultCountEditBox.setValue(Integer.toString(recipe.resultCount()));
        }
        if (this.selectedIngredientIndex < 0 || this.selectedIngredientIndex >= recipe.ingredients().size()) {
            return;
        }

        int count = parsePositiveNumber(this.countEditBox.getValue(), 1);
        IngredientEntry current = recipe.ingredients().get(this.selectedIngredientIndex);
        recipe.ingredients().set(this.selectedIngredientIndex, withIngredientCount(current, count));
        this.customRecipeKeys.add(recipe.key());
        this.countEditBox.setValue(Integer.toString(count));
    }

    /**
     * The current box values are applied first, so a typed but unapplied count is included in the
     * export. The recipes are copied on the render thread before the background thread starts, so
     * the dialog task never touches the live maps.
     */
    private void exportCustomRecipes() {
        syncCurrentEditorValues();
        List<EditableRecipe> customRecipes = collectCustomRecipes();
        runFileDialogTask("TACZ Refit Export", () -> {
            File target = chooseSaveFile("Export TACZ Refit recipes", "tacz_refit/default_recipes.taczrefit");
            if (target == null) {
                return;
            }
            if (!target.getName().toLowerCase(Locale.ROOT).endsWith(".taczrefit")) {
                // A chosen name without the extension gets it appended in the same folder: "pack"
                // becomes "pack.taczrefit".
                target = new File(target.getParentFile(), target.getName() + ".taczrefit");
            }
            try {
                Files.createDirectories(target.toPath().getParent());
                // The JSON text is UTF-8 encoded, then encrypted, and the header, nonce and
                // ciphertext are written as one byte array.
                byte[] json = GSON.toJson(toRecipeFile(customRecipes)).getBytes(StandardCharsets.UTF_8);
                Files.write(target.toPath(), encryptExport(json));
                sendClientMessage("Exported " + customRecipes.size() + " TACZ Refit recipe(s).");
            } catch (IOException exception) {
                sendClientMessage("Failed to export TACZ Refit recipes: " + exception.getMessage());
            }
        });
    }

    /**
     * Works like Apply with two differences: a failed parse keeps the stored value instead of
     * writing 1, and the recipe is marked custom only when a count actually changed. An empty
     * count box therefore leaves the recipe untouched.
     */
    private void syncCurrentEditorValues() {
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }
        boolean changed = false;
        enforceRecipeIngredientLimit(recipe);
        if (this.selectedCategory == RecipeCategory.AMMO) {
            int resultCount = parsePositiveNumber(this.resultCountEditBox.getValue(), recipe.resultCount());
            if (resultCount != recipe.resultCount()) {
                recipe.setResultCount(resultCount);
                this.resultCountEditBox.setValue(Integer.toString(recipe.resultCount()));
                changed = true;
            }
        }
        if (this.selectedIngredientIndex >= 0 && this.selectedIngredientIndex < recipe.ingredients().size()) {
            int count = parsePositiveNumber(this.countEditBox.getValue(), recipe.ingredients().get(this.selectedIngredientIndex).count());
            IngredientEntry current = recipe.ingredients().get(this.selectedIngredientIndex);
            if (count != current.count()) {
                recipe.ingredients().set(this.selectedIngredientIndex, withIngredientCount(current, count));
                this.countEditBox.setValue(Integer.toString(count));
                changed = true;
            }
        }
        if (changed) {
            this.customRecipeKeys.add(recipe.key());
        }
    }

    /**
     * Refused while read-only. The dialog and file parsing run on a background thread. The parsed
     * recipes are then handed to the client thread with `execute`, because `applyImportedRecipes`
     * changes screen fields and widgets.
     */
    private void importCustomRecipes() {
        if (isReadOnly()) {
            sendClientMessage("TACZ Refit is locked by this modpack.");
            return;
        }
        runFileDialogTask("TACZ Refit Import", () -> {
            File source = chooseOpenFile("Import TACZ Refit recipes");
            if (source == null) {
                return;
            }
            try {
                RecipeFile file = readRecipeFile(source);
                List<EditableRecipe> importedRecipes = fromRecipeFile(file);
                Minecraft.getInstance().execute(() -> applyImportedRecipes(importedRecipes));
            } catch (IOException | JsonSyntaxException exception) {
                sendClientMessage("Failed to import TACZ Refit recipes: " + exception.getMessage());
            }
        });
    }

    /**
     * Suggests a path under the game directory's config folder. The single filter pattern goes
     * into a stack-allocated pointer buffer, which is flipped so the native call sees one entry. A
     * null or blank result means the user cancelled.
     */
    private File chooseSaveFile(String title, String defaultFile) {
        try {
            File configDirectory = new File(Minecraft.getInstance().gameDirectory, "config");
            String defaultPath = new File(configDirectory, defaultFile).getAbsolutePath();
            String path;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer patterns = stack.mallocPointer(1);
                patterns.put(stack.UTF8("*.taczrefit"));
                patterns.flip();
                path = TinyFileDialogs.tinyfd_saveFileDialog(title, defaultPath, patterns, "Encrypted TACZ Refit files");
            }
            if (path == null || path.isBlank()) {
                return null;
            }
            return new File(path);
        } catch (RuntimeException exception) {
            sendClientMessage("Could not open file chooser: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Accepts both encrypted exports and plain JSON files, with single selection only, starting in
     * the config folder.
     */
    private File chooseOpenFile(String title) {
        try {
            File configDirectory = new File(Minecraft.getInstance().gameDirectory, "config");
            String path;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer patterns = stack.mallocPointer(2);
                patterns.put(stack.UTF8("*.taczrefit"));
                patterns.put(stack.UTF8("*.json"));
                patterns.flip();
                path = TinyFileDialogs.tinyfd_openFileDialog(title, configDirectory.getAbsolutePath(), patterns, "TACZ Refit recipe files", false);
            }
            if (path == null || path.isBlank()) {
                return null;
            }
            return new File(path);
        } catch (RuntimeException exception) {
            sendClientMessage("Could not open file chooser: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Runs a task on its own named thread so the blocking native dialog does not freeze rendering.
     * The daemon flag keeps an open dialog from holding the JVM alive at exit.
     */
    private void runFileDialogTask(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * An empty result only posts a message. Otherwise, for each imported recipe, an imported
     * result tag is kept. If the import has no result tag but the current recipe has one, the
     * current tag is carried over. One copy goes into the working map and another into the packet
     * list.
     */
    private void applyImportedRecipes(List<EditableRecipe> importedRecipes) {
        if (importedRecipes.isEmpty()) {
            sendClientMessage("No TACZ Refit recipes found in import file.");
            return;
        }

        EditableRecipe firstRecipe = importedRecipes.get(0);
        List<EditableRecipe> recipesToSave = new ArrayList<>();
        for (EditableRecipe recipe : importedRecipes) {
            EditableRecipe currentRecipe = this.recipesByCategory.get(recipe.category()).get(recipe.resultId());
            EditableRecipe mergedRecipe = recipe.hasResultTag() || currentRecipe == null || !currentRecipe.hasResultTag()
                    ? recipe
                    : recipe.withResultTag(currentRecipe.resultTag());
            this.recipesByCategory.get(mergedRecipe.category()).put(mergedRecipe.resultId(), mergedRecipe.copy());
            this.customRecipeKeys.add(mergedRecipe.key());
            recipesToSave.add(mergedRecipe.copy());
            // Unknown result ids are appended to the category's entries and the list is re-sorted
            // case-insensitively by display name, so an imported recipe appears in the entry list.
            List<ResourceLocation> entries = this.allEntries.get(recipe.category());
            if (!entries.contains(recipe.resultId())) {
                entries.add(recipe.resultId());
                entries.sort(Comparator.comparing(id -> WeaponDiscoveryService.getDisplayName(recipe.category(), id), String.CASE_INSENSITIVE_ORDER));
            }
        }

        // The view switches to the first imported recipe's category and entry. All merged recipes
        // go to the server in one packet, and the message counts the imported recipes.
        this.selectedCategory = firstRecipe.category();
        this.selectedEntries.put(firstRecipe.category(), firstRecipe.resultId());
        this.selectedIngredientIndex = -1;
        this.entryScroll = 0;
        this.recipeScroll = 0;
        updateSearchHint();
        rebuildEntryFilter();
        refreshSelectionState();
        updateTabState();
        NetworkHandler.sendToServer(new SaveWeaponRecipesC2SPacket(recipesToSave));
        sendClientMessage("Imported " + importedRecipes.size() + " TACZ Refit recipe(s).");
    }

    /**
     * Recipes are collected in category order, then in each map's insertion order, and returned as
     * copies so later edits do not change a pending export.
     */
    private List<EditableRecipe> collectCustomRecipes() {
        List<EditableRecipe> customRecipes = new ArrayList<>();
        for (RecipeCategory category : RecipeCategory.values()) {
            for (EditableRecipe recipe : this.recipesByCategory.get(category).values()) {
                if (this.customRecipeKeys.contains(recipe.key())) {
                    customRecipes.add(recipe.copy());
                }
            }
        }
        return customRecipes;
    }

    /**
     * Files starting with the header are decrypted and parsed as UTF-8 JSON. Anything else is read
     * as plain UTF-8 JSON. A decryption or tag-check failure is wrapped in an IOException so
     * import reports it like a read error.
     */
    private RecipeFile readRecipeFile(File source) throws IOException {
        byte[] bytes = Files.readAllBytes(source.toPath());
        if (startsWithMagic(bytes)) {
            try {
                return GSON.fromJson(new String(decryptExport(bytes), StandardCharsets.UTF_8), RecipeFile.class);
            } catch (GeneralSecurityException exception) {
                throw new IOException("Could not decrypt TACZ Refit export file", exception);
            }
        }
        try (Reader reader = Files.newBufferedReader(source.toPath())) {
            return GSON.fromJson(reader, RecipeFile.class);
        }
    }

    /**
     * Output layout: header, then the 12-byte nonce, then the ciphertext with the 16-byte GCM tag
     * at its end. A 1000-byte JSON export becomes 5 + 12 + 1000 + 16 = 1033 bytes.
     */
    private byte[] encryptExport(byte[] plainText) throws IOException {
        try {
            byte[] iv = new byte[EXPORT_IV_LENGTH];
            SECURE_RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, exportKey(), new GCMParameterSpec(EXPORT_TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText);
            ByteBuffer buffer = ByteBuffer.allocate(EXPORT_MAGIC.length + iv.length + cipherText.length);
            buffer.put(EXPORT_MAGIC);
            buffer.put(iv);
            buffer.put(cipherText);
            return buffer.array();
        } catch (GeneralSecurityException exception) {
            throw new IOException("Could not encrypt TACZ Refit export file", exception);
        }
    }

    /**
     * Input must be longer than the header plus the nonce (17 bytes) and start with the header.
     * `doFinal` checks the GCM tag and throws when the bytes were altered or the key differs.
     */
    private byte[] decryptExport(byte[] encrypted) throws GeneralSecurityException, IOException {
        if (encrypted.length <= EXPORT_MAGIC.length + EXPORT_IV_LENGTH || !startsWithMagic(encrypted)) {
            throw new IOException("Invalid TACZ Refit export file");
        }
        byte[] iv = Arrays.copyOfRange(encrypted, EXPORT_MAGIC.length, EXPORT_MAGIC.length + EXPORT_IV_LENGTH);
        byte[] cipherText = Arrays.copyOfRange(encrypted, EXPORT_MAGIC.length + EXPORT_IV_LENGTH, encrypted.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, exportKey(), new GCMParameterSpec(EXPORT_TAG_BITS, iv));
        return cipher.doFinal(cipherText);
    }

    private boolean startsWithMagic(byte[] bytes) {
        if (bytes.length < EXPORT_MAGIC.length) {
            return false;
        }
        for (int i = 0; i < EXPORT_MAGIC.length; i++) {
            if (bytes[i] != EXPORT_MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes two fixed strings in order with SHA-256 to get a 32-byte AES key. Every call derives
     * the same key, which is what lets import read back what export wrote.
     */
    private SecretKeySpec exportKey() throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update("TACZ Refit encrypted recipe export".getBytes(StandardCharsets.UTF_8));
        digest.update("EXPORT_KEY_SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest.digest(), "AES");
    }

    /**
     * Converts recipes to the file model with format number 2. Categories are written as enum
     * names, and result data and ingredient data as tag text that `parseNbt` can read back. Tag
     * ingredients fill only the tag field, and item ingredients fill the item field and, if
     * present, nbt.
     */
    private RecipeFile toRecipeFile(List<EditableRecipe> recipes) {
        RecipeFile file = new RecipeFile();
        file.version = 2;
        for (EditableRecipe entry : recipes) {
            RecipeDefinition recipe = new RecipeDefinition();
            recipe.category = entry.category().name();
            recipe.result = entry.resultId().toString();
            recipe.resultCount = entry.resultCount();
            recipe.resultNbt = entry.hasResultTag() ? entry.resultTag().toString() : null;
            recipe.enabled = entry.enabled();
            for (IngredientEntry ingredientEntry : entry.ingredients()) {
                IngredientDefinition ingredient = new IngredientDefinition();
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
        return file;
    }

    /**
     * A null file or recipe list gives an empty list. A recipe with an unknown category or an
     * unparsable result id is skipped.
     */
    private List<EditableRecipe> fromRecipeFile(RecipeFile file) {
        List<EditableRecipe> result = new ArrayList<>();
        if (file == null || file.recipes == null) {
            return result;
        }
        for (RecipeDefinition recipe : file.recipes) {
            RecipeCategory category = parseCategory(recipe.category);
            ResourceLocation resultId = parseResourceLocation(recipe.result);
            if (category == null || resultId == null) {
                continue;
            }

            List<IngredientEntry> ingredients = new ArrayList<>();
            if (recipe.ingredients != null) {
                for (IngredientDefinition ingredient : recipe.ingredients) {
                    // Ingredients beyond the cap are dropped here already. A tag field takes
                    // precedence over an item field in the same ingredient. An item must exist in
                    // the registry, or the ingredient is dropped. Unreadable item data becomes
                    // null instead of failing the import.
                    if (ingredients.size() >= MAX_RECIPE_INGREDIENTS) {
                        break;
                    }
                    ResourceLocation tagId = parseResourceLocation(ingredient.tag);
                    if (tagId != null) {
                        ingredients.add(IngredientEntry.itemTag(tagId, ingredient.count));
                        continue;
                    }
                    ResourceLocation itemId = parseResourceLocation(ingredient.item);
                    if (itemId != null && RegistryCompat.hasItem(itemId)) {
                        ingredients.add(IngredientEntry.item(itemId, parseNbt(ingredient.nbt), ingredient.count));
                    }
                }
            }
            // The output count is floored at 1, so a 0 or negative value from the file becomes 1.
            result.add(new EditableRecipe(category, resultId, ingredients, Math.max(1, recipe.resultCount), recipe.enabled, parseNbt(recipe.resultNbt)));
        }
        return result;
    }

    /**
     * A missing or blank category means weapons. Otherwise the name must match an enum constant
     * exactly: "AMMO" is accepted, while "ammo" returns null and the caller skips the recipe.
     */
    private RecipeCategory parseCategory(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return RecipeCategory.WEAPONS;
        }
        try {
            return RecipeCategory.valueOf(rawValue);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Blank input and invalid ids both come back as null. `tryParse` reports bad input by
     * returning null rather than throwing.
     */
    private ResourceLocation parseResourceLocation(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return null;
        }
        return ResourceLocation.tryParse(rawValue);
    }

    /**
     * Reads tag text in the game's text format. Blank input or a syntax error gives null, which
     * the callers treat as "no data".
     */
    private CompoundTag parseNbt(String rawNbt) {
        if (rawNbt == null || rawNbt.isBlank()) {
            return null;
        }
        try {
            return TagParser.parseTag(rawNbt);
        } catch (CommandSyntaxException ignored) {
            return null;
        }
    }

    /**
     * Callable from the dialog threads, because the chat line is posted to the client thread. When
     * no player is loaded, the message is dropped.
     */
    private void sendClientMessage(String message) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> {
            if (minecraft.player != null) {
                minecraft.player.displayClientMessage(Component.literal(message), false);
            }
        });
    }

    /**
     * Results are never below 1, and the fallback is floored too. An empty string with fallback 0
     * gives 1, and a value too large for an int throws during parsing and so falls back as well.
     */
    private int parsePositiveNumber(String rawValue, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(rawValue));
        } catch (NumberFormatException ignored) {
            return Math.max(1, fallback);
        }
    }

    /**
     * Switching pages only changes widget visibility. No state is saved or discarded.
     */
    private void openSettingsPage() {
        this.page = Page.SETTINGS;
        updatePageState();
    }

    private void openEditorPage() {
        this.page = Page.EDITOR;
        updatePageState();
    }

    /**
     * Changes only the local flag and the button label. The status line follows from it on the
     * next frame.
     */
    private void toggleLockEnabled() {
        this.lockEnabled = !this.lockEnabled;
        updateLockToggleButton();
    }

    /**
     * The text is kept so the box shows it after `init` rebuilds the widgets. Enabling the lock
     * with no valid UUID gives a warning, but the settings are still sent. The packet carries the
     * parsed set, not the raw text.
     */
    private void saveLockSettings() {
        this.lockEditorUuidsText = this.lockUuidBox.getValue();
        LinkedHashSet<UUID> allowedEditors = parseUuidList(this.lockEditorUuidsText);
        if (this.lockEnabled && allowedEditors.isEmpty()) {
            sendClientMessage("Add at least one valid UUID before enabling Modpack Lock.");
        }
        NetworkHandler.sendToServer(new SaveModpackLockSettingsC2SPacket(this.lockEnabled, allowedEditors));
    }

    /**
     * Splits on runs of commas, semicolons and whitespace, and trims each part. Unparsable parts
     * are skipped silently, and repeats collapse while the first-seen order is kept. A leading
     * separator produces an empty first part, which the blank check skips.
     */
    private LinkedHashSet<UUID> parseUuidList(String rawValue) {
        LinkedHashSet<UUID> uuids = new LinkedHashSet<>();
        if (rawValue == null || rawValue.isBlank()) {
            return uuids;
        }
        String[] parts = rawValue.split("[,;\\s]+");
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            try {
                uuids.add(UUID.fromString(part.trim()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return uuids;
    }

    /**
     * Three states: "Inactive" when disabled, "Inactive: add UUID" when enabled without a valid
     * UUID, and "Active" otherwise. The live box text is preferred over the stored text once the
     * box exists.
     */
    private String lockEffectiveText() {
        if (!this.lockEnabled) {
            return "Inactive";
        }
        return parseUuidList(this.lockUuidBox == null ? this.lockEditorUuidsText : this.lockUuidBox.getValue()).isEmpty() ? "Inactive: add UUID" : "Active";
    }

    /**
     * The colour mirrors `lockEffectiveText`: grey when disabled, red when enabled without a valid
     * UUID, green when active.
     */
    private int lockEffectiveColor() {
        if (!this.lockEnabled) {
            return 0xFFB0B0B0;
        }
        return parseUuidList(this.lockUuidBox == null ? this.lockEditorUuidsText : this.lockUuidBox.getValue()).isEmpty() ? 0xFFFF9090 : 0xFF90FF90;
    }

    private void updateLockToggleButton() {
        if (this.lockToggleButton != null) {
            this.lockToggleButton.setMessage(Component.literal(this.lockEnabled ? "Enabled" : "Disabled"));
        }
    }

    /**
     * Editing is locked only by the flag passed at construction. The lock settings edited on this
     * page do not change it while the screen is open.
     */
    private boolean isReadOnly() {
        return this.modpackLocked;
    }

    /**
     * Switching category resets all three scroll and selection values, because the indices belong
     * to the previous category's lists. It then refilters the entries with the current search text
     * and refreshes widget state.
     */
    private void switchCategory(RecipeCategory category) {
        this.selectedCategory = category;
        this.entryScroll = 0;
        this.recipeScroll = 0;
        this.selectedIngredientIndex = -1;
        updateSearchHint();
        rebuildEntryFilter();
        refreshSelectionState();
        updateTabState();
    }

    private void updateSearchHint() {
    }

    /**
     * Re-applies the positions that depend on the category or layout and the active states that
     * depend on the lock. It ends by calling `updatePageState`, because the output box visibility
     * set here uses only the category and must be narrowed to the editor page.
     */
    private void updateTabState() {
        this.weaponsTabButton.active = this.selectedCategory != RecipeCategory.WEAPONS;
        this.attachmentsTabButton.active = this.selectedCategory != RecipeCategory.ATTACHMENTS;
        this.ammoTabButton.active = this.selectedCategory != RecipeCategory.AMMO;
        this.entrySearchBox.setX(entryPanelX());
        this.entrySearchBox.setY(searchInputY());
        this.entrySearchBox.setWidth(entryPanelWidth());
        this.itemSearchBox.setX(browserPanelX());
        this.itemSearchBox.setY(searchInputY());
        this.itemSearchBox.setWidth(browserPanelWidth());
        this.resultCountEditBox.visible = this.selectedCategory == RecipeCategory.AMMO;
        this.resultCountEditBox.active = this.selectedCategory == RecipeCategory.AMMO && !isReadOnly();
        this.recipeEnabledButton.setX(recipeToggleX());
        this.recipeEnabledButton.setY(recipeToggleY());
        this.recipeEnabledButton.setWidth(recipeToggleWidth());
        if (this.itemBrowserModeButton != null) {
            this.itemBrowserModeButton.setX(itemBrowserModeButtonX());
            this.itemBrowserModeButton.setY(itemBrowserModeButtonY());
            this.itemBrowserModeButton.setWidth(itemBrowserModeButtonWidth());
            updateItemBrowserModeButton();
        }
        if (this.importButton != null) {
            this.importButton.active = !isReadOnly();
        }
        if (this.resetButton != null) {
            this.resetButton.setX(resetButtonX());
            this.resetButton.setY(bottomControlsY());
            this.resetButton.setWidth(actionButtonWidth());
            ResourceLocation selectedEntry = getSelectedEntry();
            // Reset is usable only when not locked, an entry is selected, and a default exists for
            // it.
            this.resetButton.active = !isReadOnly() && selectedEntry != null && this.baseRecipesByCategory.get(this.selectedCategory).containsKey(selectedEntry);
        }
        if (this.applyButton != null) {
            this.applyButton.setX(applyButtonX());
            this.applyButton.setY(bottomControlsY());
            this.applyButton.setWidth(actionButtonWidth());
            this.applyButton.active = !isReadOnly();
        }
        if (this.saveButton != null) {
            this.saveButton.setX(saveButtonX());
            this.saveButton.setY(bottomControlsY());
            this.saveButton.setWidth(actionButtonWidth());
            this.saveButton.active = !isReadOnly();
        }
        if (this.settingsSaveButton != null) {
            this.settingsSaveButton.setX(settingsSaveButtonX());
            this.settingsSaveButton.setY(settingsButtonY());
            this.settingsSaveButton.setWidth(settingsSaveButtonWidth());
            // The shorter label is used when the button is narrower than 112 pixels.
            this.settingsSaveButton.setMessage(Component.literal(settingsSaveButtonWidth() < 112 ? "Save" : "Save Settings"));
        }
        if (this.settingsBackButton != null) {
            this.settingsBackButton.setX(settingsBackButtonX());
            this.settingsBackButton.setY(settingsButtonY());
            this.settingsBackButton.setWidth(settingsBackButtonWidth());
        }
        this.countEditBox.setX(countInputX());
        this.countEditBox.setY(countInputY());
        this.countEditBox.setWidth(countInputWidth());
        this.countEditBox.active = !isReadOnly();
        this.resultCountEditBox.setX(resultCountInputX());
        this.resultCountEditBox.setY(ammoOutputRowY());
        this.resultCountEditBox.setWidth(resultCountInputWidth());
        updateRecipeEnabledButton();
        updateLockToggleButton();
        updatePageState();
    }

    /**
     * Three visibility groups: editor-only widgets, recipe-editor widgets (editor page and ammo),
     * and settings widgets. Locked input boxes stay visible but inactive.
     */
    private void updatePageState() {
        boolean editorVisible = this.page == Page.EDITOR;
        boolean settingsVisible = this.page == Page.SETTINGS;
        boolean recipeEditorVisible = editorVisible && !usesEntryBrowserLayout();
        if (this.entrySearchBox != null) {
            this.entrySearchBox.visible = editorVisible;
            this.entrySearchBox.active = editorVisible;
        }
        if (this.itemSearchBox != null) {
            this.itemSearchBox.visible = recipeEditorVisible;
            this.itemSearchBox.active = recipeEditorVisible;
        }
        if (this.countEditBox != null) {
            this.countEditBox.visible = recipeEditorVisible;
            this.countEditBox.active = recipeEditorVisible && !isReadOnly();
        }
        if (this.resultCountEditBox != null) {
            this.resultCountEditBox.visible = recipeEditorVisible && this.selectedCategory == RecipeCategory.AMMO;
            this.resultCountEditBox.active = recipeEditorVisible && this.selectedCategory == RecipeCategory.AMMO && !isReadOnly();
        }
        if (this.lockUuidBox != null) {
            this.lockUuidBox.visible = settingsVisible;
            this.lockUuidBox.active = settingsVisible;
        }
        this.weaponsTabButton.visible = editorVisible;
        this.attachmentsTabButton.visible = editorVisible;
        this.ammoTabButton.visible = editorVisible;
        this.recipeEnabledButton.visible = recipeEditorVisible;
        if (this.itemBrowserModeButton != null) {
            this.itemBrowserModeButton.visible = recipeEditorVisible;
        }
        if (this.settingsButton != null) {
            this.settingsButton.visible = editorVisible;
        }
        if (this.importButton != null) {
            this.importButton.visible = editorVisible;
        }
        if (this.exportButton != null) {
            this.exportButton.visible = editorVisible;
        }
        if (this.resetButton != null) {
            this.resetButton.visible = recipeEditorVisible;
        }
        if (this.applyButton != null) {
            this.applyButton.visible = recipeEditorVisible;
        }
        if (this.saveButton != null) {
            this.saveButton.visible = recipeEditorVisible;
        }
        if (this.lockToggleButton != null) {
            this.lockToggleButton.visible = settingsVisible;
        }
        if (this.settingsSaveButton != null) {
            this.settingsSaveButton.visible = settingsVisible;
        }
        if (this.settingsBackButton != null) {
            this.settingsBackButton.visible = settingsVisible;
        }
    }

    /**
     * If nothing is selected, the first entry of the full list is picked, ignoring the search
     * filter. The output box then shows the recipe's output count, or stays empty when there is no
     * recipe.
     */
    private void refreshSelectionState() {
        ResourceLocation selectedEntry = getSelectedEntry();
        if (selectedEntry == null) {
            List<ResourceLocation> entries = this.allEntries.get(this.selectedCategory);
            if (!entries.isEmpty()) {
                selectedEntry = entries.get(0);
                this.selectedEntries.put(this.selectedCategory, selectedEntry);
            }
        }
        EditableRecipe recipe = getSelectedRecipe();
        if (recipe != null) {
            this.resultCountEditBox.setValue(Integer.toString(recipe.resultCount()));
        } else {
            this.resultCountEditBox.setValue("");
        }
        updateRecipeEnabledButton();
        updateItemBrowserModeButton();
    }

    /**
     * With no recipe, the label reads Enabled but the button is inactive. When read-only it is
     * inactive too.
     */
    private void updateRecipeEnabledButton() {
        if (this.recipeEnabledButton == null) {
            return;
        }
        EditableRecipe recipe = getSelectedRecipe();
        boolean enabled = recipe == null || recipe.enabled();
        this.recipeEnabledButton.setMessage(Component.literal(enabled ? "Enabled" : "Disabled"));
        this.recipeEnabledButton.active = recipe != null && !isReadOnly();
    }

    private void updateItemBrowserModeButton() {
        if (this.itemBrowserModeButton != null) {
            this.itemBrowserModeButton.setMessage(Component.literal(this.itemBrowserMode.label()));
        }
    }

    /**
     * Returns null only when the category has no selected entry.
     */
    private EditableRecipe getSelectedRecipe() {
        ResourceLocation selectedEntry = getSelectedEntry();
        if (selectedEntry == null) {
            return null;
        }
        return getSelectedRecipe(selectedEntry);
    }

    /**
     * Never returns null. A missing working recipe is created from a copy of the default, or as an
     * empty, enabled recipe with output 1, and stored, so later edits go to the stored object.
     */
    private EditableRecipe getSelectedRecipe(ResourceLocation selectedEntry) {
        return this.recipesByCategory.get(this.selectedCategory)
                .computeIfAbsent(selectedEntry, id -> {
                    EditableRecipe baseRecipe = this.baseRecipesByCategory.get(this.selectedCategory).get(id);
                    return baseRecipe == null
                            ? new EditableRecipe(this.selectedCategory, id, new ArrayList<>(), 1, true)
                            : baseRecipe.copy();
                });
    }

    private ResourceLocation getSelectedEntry() {
        return this.selectedEntries.get(this.selectedCategory);
    }

    private List<ResourceLocation> getFilteredEntries() {
        return this.filteredEntries.get(this.selectedCategory);
    }

    /**
     * Matches the lowercased query against "display name + space + id", so "rifle" matches either
     * the shown name or the id. Only the current category's list is rebuilt. `switchCategory`
     * rebuilds the new category's list.
     */
    private void rebuildEntryFilter() {
        List<ResourceLocation> filtered = this.filteredEntries.get(this.selectedCategory);
        filtered.clear();
        String query = this.entrySearchBox == null ? "" : this.entrySearchBox.getValue().toLowerCase(Locale.ROOT).trim();

        for (ResourceLocation entryId : this.allEntries.get(this.selectedCategory)) {
            String value = (WeaponDiscoveryService.getDisplayName(this.selectedCategory, entryId) + " " + entryId).toLowerCase(Locale.ROOT);
            if (!query.isBlank() && !value.contains(query)) {
                continue;
            }
            filtered.add(entryId);
        }
        this.entryScroll = Mth.clamp(this.entryScroll, 0, maxEntryScroll());
    }

    /**
     * All three filtered lists are cleared, then only the list for the current mode is refilled.
     * Every branch clamps the item scroll against the new count.
     */
    private void rebuildItemFilter() {
        this.filteredItems.clear();
        this.filteredItemTags.clear();
        this.filteredFavorites.clear();
        String query = this.itemSearchBox == null ? "" : this.itemSearchBox.getValue().toLowerCase(Locale.ROOT).trim();
        if (this.itemBrowserMode == FavoriteBrowserStore.Mode.TAGS) {
            for (ResourceLocation tagId : this.allItemTags) {
                if (matchesTagSearch(tagId, query)) {
                    this.filteredItemTags.add(tagId);
                }
            }
            this.itemScroll = Mth.clamp(this.itemScroll, 0, maxItemScroll());
            return;
        }
        if (this.itemBrowserMode == FavoriteBrowserStore.Mode.FAVORITES) {
            // Favorites come from the store, resolved against the current catalogs. Tag favorites
            // use the tag matcher, and item favorites use the item matcher. Items without a
            // registry id are skipped.
            for (FavoriteBrowserStore.Entry entry : FavoriteBrowserStore.entries(this.allItems, this.allItemTags)) {
                if (entry.isTag()) {
                    if (matchesTagSearch(entry.tagId(), query)) {
                        this.filteredFavorites.add(entry);
                    }
                } else {
                    ResourceLocation itemId = RegistryCompat.getItemId(entry.stack().getItem());
                    if (itemId != null && matchesItemSearch(entry.stack(), itemId, query)) {
                        this.filteredFavorites.add(entry);
                    }
                }
            }
            this.itemScroll = Mth.clamp(this.itemScroll, 0, maxItemScroll());
            return;
        }

        // Items mode: every catalog stack with a registry id that matches the query.
        for (ItemStack stack : this.allItems) {
            ResourceLocation itemId = RegistryCompat.getItemId(stack.getItem());
            if (itemId == null) {
                continue;
            }
            if (!matchesItemSearch(stack, itemId, query)) {
                continue;
            }
            this.filteredItems.add(stack);
        }
        this.itemScroll = Mth.clamp(this.itemScroll, 0, maxItemScroll());
    }

    private boolean matchesTagSearch(ResourceLocation tagId, String query) {
        if (query.isBlank()) {
            return true;
        }
        String normalized = query.startsWith("#") ? query.substring(1).trim() : query;
        if (normalized.startsWith("@")) {
            String modQuery = normalized.substring(1).trim();
            return modQuery.isBlank() || itemTagModSearchValue(tagId).contains(modQuery);
        }
        String value = (tagId + " #" + tagId + " " + tagId.getNamespace() + " " + tagId.getPath().replace('/', ' '))
                .toLowerCase(Locale.ROOT);
        return value.contains(normalized);
    }

    private boolean matchesItemSearch(ItemStack stack, ResourceLocation itemId, String query) {
        if (query.isBlank()) {
            return true;
        }
        if (query.startsWith("@")) {
            String modQuery = query.substring(1).trim();
            return modQuery.isBlank() || itemModSearchValue(stack, itemId).contains(modQuery);
        }
        CompoundTag portableTag = StackCompat.getPortableTag(stack);
        String value = (getDisplayName(stack).getString()
                + " " + itemId
                + " " + (portableTag == null ? "" : portableTag))
                .toLowerCase(Locale.ROOT);
        return value.contains(query);
    }

    /**
     * Collects the item's namespace plus every namespace named inside its tag text. Each namespace
     * is expanded with the loaded mod's display name and id. An item whose data refers to another
     * mod therefore also matches an "@" search for that mod.
     */
    private String itemModSearchValue(ItemStack stack, ResourceLocation itemId) {
        Set<String> modValues = new LinkedHashSet<>();
        addNamespaceSearchValues(modValues, itemId.getNamespace());
        CompoundTag portableTag = StackCompat.getPortableTag(stack);
        if (portableTag != null) {
            Matcher matcher = RESOURCE_LOCATION_PATTERN.matcher(portableTag.toString().toLowerCase(Locale.ROOT));
            while (matcher.find()) {
                addNamespaceSearchValues(modValues, matcher.group(1));
            }
        }
        return String.join(" ", modValues).toLowerCase(Locale.ROOT);
    }

    /**
     * A blank namespace is skipped. An unloaded namespace still adds its raw text, just without a
     * display name.
     */
    private void addNamespaceSearchValues(Set<String> values, String namespace) {
        if (namespace == null || namespace.isBlank()) {
            return;
        }
        values.add(namespace.toLowerCase(Locale.ROOT));
        ModList.get().getModContainerById(namespace).ifPresent(container -> {
            values.add(container.getModInfo().getDisplayName().toLowerCase(Locale.ROOT));
            values.add(container.getModInfo().getModId().toLowerCase(Locale.ROOT));
        });
    }

    private String itemTagModSearchValue(ResourceLocation tagId) {
        Set<String> modValues = new LinkedHashSet<>();
        addNamespaceSearchValues(modValues, tagId.getNamespace());
        return String.join(" ", modValues).toLowerCase(Locale.ROOT);
    }

    /**
     * Lists every item tag name in the registry, keeps those with a catalog member, and sorts by
     * the full id text case-insensitively.
     */
    private List<ResourceLocation> collectItemTags() {
        return BuiltInRegistries.ITEM.getTagNames()
                .map(TagKey::location)
                .filter(tagId -> !findTagDisplayStack(tagId).isEmpty())
                .sorted(Comparator.comparing(ResourceLocation::toString, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Reads both the display list and the search list of every creative tab. If all of them are
     * empty, it falls back to one default stack per registered item.
     */
    private List<ItemStack> collectCreativeInventoryStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
            if (tab == null) {
                continue;
            }
            addCreativeStacks(stacks, tab.getDisplayItems());
            addCreativeStacks(stacks, tab.getSearchTabDisplayItems());
        }
        if (stacks.isEmpty()) {
            BuiltInRegistries.ITEM.stream().map(ItemStack::new).forEach(stacks::add);
        }

        Set<String> seen = new LinkedHashSet<>();
        List<ItemStack> unique = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) {
                continue;
            }
            // Stacks are copied with count 1 before the key is built, and the first stack for each
            // key wins. Two stacks of the same item with different data stay separate.
            ItemStack copy = stack.copy();
            copy.setCount(1);
            if (seen.add(creativeStackKey(copy))) {
                unique.add(copy);
            }
        }
        // The sort uses `getDisplayName`, so enchanted books are ordered by their enchantment
        // instead of all sharing one name.
        unique.sort(Comparator.comparing(stack -> getDisplayName(stack).getString(), String.CASE_INSENSITIVE_ORDER));
        return unique;
    }

    private void addCreativeStacks(List<ItemStack> target, Collection<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                target.add(stack);
            }
        }
    }

    /**
     * Key form: "item id|tag text", with an empty tag part when the stack has no portable data.
     */
    private String creativeStackKey(ItemStack stack) {
        ResourceLocation itemId = RegistryCompat.getItemId(stack.getItem());
        CompoundTag portableTag = StackCompat.getPortableTag(stack);
        return itemId + "|" + (portableTag == null ? "" : portableTag.toString());
    }

    /**
     * Enchanted books and enchanted items are named by their first enchantment, for example the
     * enchantment name with its level. Failing that, the first non-blank tooltip line after the
     * first that differs from the hover name is used. Other stacks use the hover name. Many books
     * become distinguishable this way in the list, tooltips and search.
     */
    private Component getDisplayName(ItemStack stack) {
        if (stack.is(Items.ENCHANTED_BOOK) || stack.isEnchanted()) {
            Component enchantmentName = getFirstEnchantmentName(stack);
            if (enchantmentName != null) {
                return enchantmentName;
            }
            List<Component> tooltipLines = stack.getTooltipLines(
                    Item.TooltipContext.of(Minecraft.getInstance().level),
                    Minecraft.getInstance().player,
                    TooltipFlag.Default.NORMAL);
            String genericName = stack.getHoverName().getString();
            for (int i = 1; i < tooltipLines.size(); i++) {
                Component line = tooltipLines.get(i);
                String value = line.getString();
                if (!value.isBlank() && !value.equals(genericName)) {
                    return Component.literal(value);
                }
            }
        }
        return stack.getHoverName();
    }

    /**
     * Takes the first entry in the enchantment list's iteration order.
     * `getEnchantmentsForCrafting` returns stored enchantments for books and applied ones for
     * other items.
     */
    private Component getFirstEnchantmentName(ItemStack stack) {
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        if (enchantments.isEmpty()) {
            return null;
        }
        Object2IntMap.Entry<Holder<Enchantment>> first = enchantments.entrySet().iterator().next();
        return Enchantment.getFullname(first.getKey(), first.getIntValue());
    }

    /**
     * When asked, a catalog stack is preferred because it may carry data that changes its look.
     * Otherwise the icon is a default stack of the registry item. An unknown id draws nothing.
     */
    private void drawItemIcon(GuiGraphicsCompat graphics, ResourceLocation itemId, boolean preferCreativeStack, int x, int y) {
        if (preferCreativeStack) {
            ItemStack creativeStack = findCreativeDisplayStack(itemId);
            if (!creativeStack.isEmpty()) {
                graphics.renderItem(creativeStack, x, y);
                return;
            }
        }
        Item item = RegistryCompat.getItem(itemId);
        if (item != null) {
            graphics.renderItem(new ItemStack(item), x, y);
        }
    }

    /**
     * A plain item ingredient without its own data is drawn with a catalog stack that carries data
     * when one exists, so it looks like its creative-tab entry. Otherwise the ingredient's own
     * stack is used, and the registry lookup is the last resort.
     */
    private void drawIngredientIcon(GuiGraphicsCompat graphics, IngredientEntry ingredient, int x, int y) {
        if (ingredient.isItemTag()) {
            drawTagIcon(graphics, ingredient.ingredientId(), x, y);
            return;
        }
        if (!ingredient.hasTag()) {
            ItemStack creativeStack = findCreativeDisplayStack(ingredient.itemId());
            if (!creativeStack.isEmpty() && StackCompat.getPortableTag(creativeStack) != null) {
                graphics.renderItem(creativeStack, x, y);
                return;
            }
        }
        ItemStack stack = ingredient.toStack();
        if (!stack.isEmpty()) {
            graphics.renderItem(stack, x, y);
            return;
        }
        drawItemIcon(graphics, ingredient.itemId(), true, x, y);
    }

    /**
     * A tag is drawn with the first catalog stack in that tag. A tag without catalog members draws
     * nothing.
     */
    private void drawTagIcon(GuiGraphicsCompat graphics, ResourceLocation tagId, int x, int y) {
        ItemStack displayStack = findTagDisplayStack(tagId);
        if (!displayStack.isEmpty()) {
            graphics.renderItem(displayStack, x, y);
        }
    }

    /**
     * A linear scan of the catalog in sort order on each call, so the icon is the alphabetically
     * first member.
     */
    private ItemStack findTagDisplayStack(ResourceLocation tagId) {
        TagKey<Item> tagKey = itemTagKey(tagId);
        for (ItemStack stack : this.allItems) {
            if (stack.is(tagKey)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    private TagKey<Item> itemTagKey(ResourceLocation tagId) {
        return TagKey.create(Registries.ITEM, tagId);
    }

    /**
     * Two passes: first a stack of this item that carries data, then any stack of this item. It
     * returns EMPTY when the item is not in the catalog.
     */
    private ItemStack findCreativeDisplayStack(ResourceLocation itemId) {
        for (ItemStack stack : this.allItems) {
            ResourceLocation currentId = RegistryCompat.getItemId(stack.getItem());
            if (itemId.equals(currentId) && StackCompat.getPortableTag(stack) != null) {
                return stack;
            }
        }
        for (ItemStack stack : this.allItems) {
            ResourceLocation currentId = RegistryCompat.getItemId(stack.getItem());
            if (itemId.equals(currentId)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * The count is floored at 1 before the result stack is built.
     */
    private void drawResultIcon(GuiGraphicsCompat graphics, RecipeCategory category, ResourceLocation resultId, int x, int y, int resultCount) {
        ItemStack stack = WeaponDiscoveryService.buildResultStack(category, resultId, Math.max(1, resultCount));
        if (!stack.isEmpty()) {
            graphics.renderItem(stack, x, y);
        }
    }

    /**
     * A translucent dark fill with a bevelled border.
     */
    private void drawPanel(GuiGraphicsCompat graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xC0101010);
        drawBorder(graphics, x, y, width, height);
    }

    /**
     * Light top and left edges with dark bottom and right edges give a raised look.
     */
    private void drawBorder(GuiGraphicsCompat graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + 1, 0xFF8B8B8B);
        graphics.fill(x, y, x + 1, y + height, 0xFF8B8B8B);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFF2A2A2A);
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFF2A2A2A);
    }

    /**
     * Half-open test: a 10-wide box at x = 5 covers x = 5 to 14, so adjacent boxes never both
     * claim a pixel.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Centres the panel but keeps it at least 2 pixels from the screen edge.
     */
    private int left() {
        return Math.max(2, (this.width - panelWidth()) / 2);
    }

    private int top() {
        return Math.max(2, (this.height - panelHeight()) / 2);
    }

    private int right() {
        return left() + panelWidth() - panelPadding();
    }

    /**
     * At most 760 wide and at least 1 wide. On a 640-wide screen the panel is 628 wide.
     */
    private int panelWidth() {
        return Math.min(PANEL_WIDTH, Math.max(1, this.width - 12));
    }

    private int panelHeight() {
        return Math.min(PANEL_HEIGHT, Math.max(1, this.height - 12));
    }

    private int contentWidth() {
        return Math.max(1, panelWidth() - panelPadding() * 2);
    }

    private int panelPadding() {
        return isTinyLayout() ? 6 : isCompactLayout() ? 8 : 14;
    }

    private int horizontalGap() {
        return isTinyLayout() ? 6 : isCompactLayout() ? 10 : 18;
    }

    /**
     * Every tiny layout (width < 430 or height < 300) is also compact, which is why the size
     * ternaries test tiny first.
     */
    private boolean isCompactLayout() {
        return panelWidth() < 620 || panelHeight() < 360;
    }

    private boolean isTinyLayout() {
        return panelWidth() < 430 || panelHeight() < 300;
    }

    private int actionButtonWidth() {
        return isTinyLayout() ? 54 : isCompactLayout() ? 66 : 78;
    }

    /**
     * Three action buttons right-aligned with 10-pixel gaps: Save at right - w, Apply at right -
     * 2w - 10, Reset at right - 3w - 20. With w = 78 they start 78, 166 and 254 pixels left of
     * `right()`.
     */
    private int resetButtonX() {
        return right() - actionButtonWidth() * 3 - 20;
    }

    private int applyButtonX() {
        return right() - actionButtonWidth() * 2 - 10;
    }

    private int saveButtonX() {
        return right() - actionButtonWidth();
    }

    private int settingsContentX() {
        return left() + panelPadding() + 18;
    }

    private int settingsContentWidth() {
        // The settings content is inset 18 pixels from each padded edge, but never narrower than
        // 180 pixels.
        return Math.max(180, panelWidth() - panelPadding() * 2 - 36);
    }

    private int settingsUuidLabelY() {
        return top() + 70;
    }

    private int settingsUuidInputY() {
        return settingsUuidLabelY() + 14;
    }

    private int settingsToggleY() {
        return settingsUuidInputY() + 80;
    }

    private int settingsButtonY() {
        return bottomControlsY();
    }

    private int settingsButtonGap() {
        return isTinyLayout() ? 8 : 14;
    }

    /**
     * Prefers 118 pixels (80 in the tiny layout), never below 70, and shrinks only when the Back
     * button and gap would otherwise not fit in the content width.
     */
    private int settingsSaveButtonWidth() {
        int available = Math.max(1, settingsContentWidth());
        int preferred = isTinyLayout() ? 80 : 118;
        int maxBeforeBack = available - settingsButtonGap() - settingsBackButtonWidth();
        return Mth.clamp(preferred, 70, Math.max(70, maxBeforeBack));
    }

    private int settingsBackButtonWidth() {
        return isTinyLayout() ? 70 : 82;
    }

    /**
     * Centres the Save, gap and Back group in the content width, starting at the content's left
     * edge when the group is wider.
     */
    private int settingsSaveButtonX() {
        int totalWidth = settingsSaveButtonWidth() + settingsButtonGap() + settingsBackButtonWidth();
        return settingsContentX() + Math.max(0, (settingsContentWidth() - totalWidth) / 2);
    }

    private int settingsBackButtonX() {
        return settingsSaveButtonX() + settingsSaveButtonWidth() + settingsButtonGap();
    }

    /**
     * The entry-only layout uses the full content width. Otherwise the entry list and the browser
     * split what the recipe panel leaves. With 732 content pixels and 18-pixel gaps: 696 are
     * available, the recipe panel is round(696 × 0.36) = 251, and each side is (696 - 251) / 2 =
     * 222.
     */
    private int entryPanelWidth() {
        if (usesEntryBrowserLayout()) {
            return contentWidth();
        }
        int available = Math.max(1, contentWidth() - horizontalGap() * 2);
        int side = (available - recipePanelWidth()) / 2;
        return Math.max(1, side);
    }

    /**
     * Aims for 36% of the available width (34% when tiny). The result is clamped so both side
     * panels keep their minimum widths. The lower bound is the recipe minimum or that cap,
     * whichever is smaller, so a tight layout shrinks the recipe panel instead of the sides.
     */
    private int recipePanelWidth() {
        int available = Math.max(1, contentWidth() - horizontalGap() * 2);
        int reserved = entryPanelMinWidth() + browserPanelMinWidth();
        int max = Math.max(1, available - reserved);
        int target = Math.round(available * (isTinyLayout() ? 0.34F : 0.36F));
        return Mth.clamp(target, Math.min(max, recipePanelMinWidth()), max);
    }

    /**
     * The browser always matches the entry list width, so the three panels stay symmetric around
     * the recipe panel.
     */
    private int browserPanelWidth() {
        return entryPanelWidth();
    }

    private int entryPanelMinWidth() {
        return isTinyLayout() ? 64 : isCompactLayout() ? 94 : 180;
    }

    private int recipePanelMinWidth() {
        return isTinyLayout() ? 78 : isCompactLayout() ? 100 : 180;
    }

    private int browserPanelMinWidth() {
        return isTinyLayout() ? 58 : isCompactLayout() ? 76 : 160;
    }

    private int entryPanelX() {
        return left() + panelPadding();
    }

    private int recipePanelX() {
        return entryPanelX() + entryPanelWidth() + horizontalGap();
    }

    private int browserPanelX() {
        return recipePanelX() + recipePanelWidth() + horizontalGap();
    }

    private int listPanelY() {
        return top() + (isTinyLayout() ? 82 : isCompactLayout() ? 94 : 104);
    }

    private int listContentY() {
        return listPanelY() + 6;
    }

    private int sectionHeaderY() {
        return top() + (isTinyLayout() ? 46 : 56);
    }

    private int recipeHeaderY() {
        return searchInputY();
    }

    private int recipeToggleX() {
        return recipePanelX() + (isTinyLayout() ? 36 : 48);
    }

    private int recipeToggleY() {
        return recipeHeaderY() - 5;
    }

    private int recipeToggleWidth() {
        return isTinyLayout() ? 48 : isCompactLayout() ? 56 : 64;
    }

    private int recipeToggleInfoX() {
        return recipeToggleX() + recipeToggleWidth() + 4;
    }

    private int recipeToggleInfoY() {
        return recipeToggleY() + 4;
    }

    private int itemBrowserModeButtonWidth() {
        return isTinyLayout() ? 62 : 70;
    }

    private int itemBrowserModeButtonX() {
        return browserPanelX() + this.font.width("Item Browser") + 8;
    }

    private int itemBrowserModeButtonY() {
        return sectionHeaderY() - 4;
    }

    private int searchInputY() {
        return top() + (isTinyLayout() ? 64 : 78);
    }

    /**
     * The list panels extend to 12 pixels above the bottom controls, but never shorter than 70,
     * 101 or 165 pixels for tiny, compact and normal layouts.
     */
    private int listPanelHeight() {
        int bottomLimit = bottomControlsY() - 12;
        return Math.max(isTinyLayout() ? 70 : isCompactLayout() ? 101 : 165, bottomLimit - listPanelY());
    }

    private int bottomControlsY() {
        return top() + panelHeight() - (isTinyLayout() ? 34 : 42);
    }

    private int ammoOutputRowY() {
        return bottomControlsY();
    }

    private int detailRowY() {
        return bottomControlsY();
    }

    /**
     * The ammo output box sits 18 pixels left of the count box, and never left of the recipe
     * panel's edge.
     */
    private int resultCountInputX() {
        return Math.max(recipePanelX(), countInputX() - resultCountInputWidth() - 18);
    }

    private int resultCountInputWidth() {
        return this.selectedCategory == RecipeCategory.AMMO ? Math.min(countInputWidth(), 74) : countInputWidth();
    }

    /**
     * Between 42 and 74 pixels wide, trying to end at least 24 pixels before the Reset button.
     */
    private int countInputWidth() {
        int maxRight = resetButtonX() - 24;
        int available = Math.max(42, maxRight - countInputX());
        return Mth.clamp(available, 42, 74);
    }

    /**
     * Prefers 64 pixels in from the recipe panel's right edge (at least 210, or 120 when tiny). It
     * stays at least 96 pixels left of Reset and never left of the recipe panel.
     */
    private int countInputX() {
        int preferred = recipePanelX() + Math.max(isTinyLayout() ? 120 : 210, recipePanelWidth() - 64);
        int max = resetButtonX() - 96;
        return Math.max(recipePanelX(), Math.min(max, preferred));
    }

    private int countInputY() {
        return detailRowY();
    }

    private int outputInfoX() {
        return resultCountInputX() + resultCountInputWidth() + 4;
    }

    private int countInfoX() {
        return countInputX() + countInputWidth() + 4;
    }

    private int inputInfoY() {
        return countInputY() + 5;
    }

    /**
     * Fits 30-pixel slots after 24 pixels of padding, between 3 and 10 columns. A 200-wide panel
     * gives 5.
     */
    private int itemBrowserColumns() {
        return Math.max(3, Math.min(ITEM_BROWSER_COLUMNS, (browserPanelWidth() - 24) / SLOT_SIZE));
    }

    /**
     * At least 4 rows. An 11-row default would need a panel at least 16 + 11 × 30 = 346 pixels
     * tall.
     */
    private int itemBrowserRows() {
        return Math.max(4, (listPanelHeight() - 16) / SLOT_SIZE);
    }

    /**
     * Leaves 30 pixels for margins and the scrollbar, then fits 36-pixel slots, from 2 up to 4
     * columns (2 at most when tiny).
     */
    private int recipeColumns() {
        int availableWidth = recipePanelWidth() - 6 - 8 - 16;
        int maxColumns = isTinyLayout() ? 2 : RECIPE_COLUMNS;
        return Math.max(2, Math.min(maxColumns, availableWidth / RECIPE_SLOT_SIZE));
    }

    /**
     * Ammo keeps at least 2 rows, so the 10 pixels the Output line takes never leave the grid with
     * a single row.
     */
    private int recipeRows() {
        int availableHeight = listPanelY() + listPanelHeight() - recipeGridY() - 8;
        int minimumRows = this.selectedCategory == RecipeCategory.AMMO ? 2 : 1;
        return Math.max(minimumRows, availableHeight / RECIPE_SLOT_SIZE);
    }

    private int recipeVisibleSlots() {
        return recipeColumns() * recipeRows();
    }

    /**
     * Between 3 and 12 rows of 20 pixels, after 12 pixels of padding.
     */
    private int entryRows() {
        return Math.max(3, Math.min(12, (listPanelHeight() - 12) / ENTRY_ROW_HEIGHT));
    }

    /**
     * Estimates about 8 pixels per character. More width is reserved when the Edit button can
     * appear, and at least 8 characters are always allowed.
     */
    private int entryTextMaxLength() {
        return Math.max(8, (entryPanelWidth() - (supportsStatEditing() ? 96 : 58)) / 8);
    }

    private boolean supportsStatEditing() {
        return this.selectedCategory == RecipeCategory.WEAPONS || this.selectedCategory == RecipeCategory.ATTACHMENTS;
    }

    /**
     * True only on the editor page for weapons and attachments. Most layout and input branches
     * choose between the full-width entry list and the three-panel ammo editor on this value.
     */
    private boolean usesEntryBrowserLayout() {
        return this.page == Page.EDITOR && supportsStatEditing();
    }

    /**
     * Creates the working recipe for any category on demand, the same way `getSelectedRecipe`
     * does, and returns a copy. The caller's edits reach the map only through `saveDetailRecipe`.
     */
    EditableRecipe detailRecipe(RecipeCategory category, ResourceLocation entryId) {
        EditableRecipe recipe = this.recipesByCategory.get(category)
                .computeIfAbsent(entryId, id -> {
                    EditableRecipe baseRecipe = this.baseRecipesByCategory.get(category).get(id);
                    return baseRecipe == null
                            ? new EditableRecipe(category, id, new ArrayList<>(), 1, true)
                            : baseRecipe.copy();
                });
        return recipe.copy();
    }

    /**
     * Returns catalog stacks as copies, so a caller changing them cannot alter the browser or
     * search data.
     */
    List<ItemStack> detailItemStacks() {
        return this.allItems.stream().map(ItemStack::copy).toList();
    }

    List<ResourceLocation> detailItemTags() {
        return List.copyOf(this.allItemTags);
    }

    /**
     * These package-private helpers expose the same search rules and display names the browser
     * uses, so other screens match and label items identically.
     */
    boolean detailMatchesItemSearch(ItemStack stack, ResourceLocation itemId, String query) {
        return matchesItemSearch(stack, itemId, query);
    }

    boolean detailMatchesTagSearch(ResourceLocation tagId, String query) {
        return matchesTagSearch(tagId, query);
    }

    Component detailDisplayName(ItemStack stack) {
        return getDisplayName(stack);
    }

    ItemStack detailTagDisplayStack(ResourceLocation tagId) {
        return findTagDisplayStack(tagId).copy();
    }

    /**
     * Follows the same preference order as `drawIngredientIcon`, but returns a stack instead of
     * drawing. An ingredient whose own stack is empty falls back to any catalog stack of its item,
     * or to EMPTY.
     */
    ItemStack detailIngredientDisplayStack(IngredientEntry ingredient) {
        if (ingredient.isItemTag()) {
            return detailTagDisplayStack(ingredient.ingredientId());
        }
        if (!ingredient.hasTag()) {
            ItemStack creativeStack = findCreativeDisplayStack(ingredient.itemId());
            if (!creativeStack.isEmpty() && StackCompat.getPortableTag(creativeStack) != null) {
                return creativeStack.copy();
            }
        }
        ItemStack stack = ingredient.toStack();
        return stack.isEmpty() ? findCreativeDisplayStack(ingredient.itemId()).copy() : stack;
    }

    boolean detailReadOnly() {
        return isReadOnly();
    }

    /**
     * Stores a trimmed copy, marks it custom and sends it. The current widgets are refreshed only
     * when the saved recipe is the one selected in this screen. Locked screens and null input do
     * nothing.
     */
    void saveDetailRecipe(EditableRecipe recipe) {
        if (recipe == null || isReadOnly()) {
            return;
        }
        EditableRecipe saved = recipe.copy();
        while (saved.ingredients().size() > MAX_RECIPE_INGREDIENTS) {
            saved.ingredients().remove(saved.ingredients().size() - 1);
        }
        this.recipesByCategory.get(saved.category()).put(saved.resultId(), saved);
        this.customRecipeKeys.add(saved.key());
        if (this.selectedCategory == saved.category() && saved.resultId().equals(getSelectedEntry())) {
            refreshSelectionState();
            updateTabState();
        }
        NetworkHandler.sendToServer(new SaveWeaponRecipeC2SPacket(saved));
    }

    /**
     * Returns the restored default as a copy, or null when locked or when no default exists. It
     * otherwise mirrors the confirmed reset, without a confirmation screen or a chat message.
     */
    EditableRecipe resetDetailRecipe(RecipeCategory category, ResourceLocation entryId) {
        if (isReadOnly()) {
            return null;
        }
        EditableRecipe baseRecipe = this.baseRecipesByCategory.get(category).get(entryId);
        if (baseRecipe == null) {
            return null;
        }
        EditableRecipe restored = baseRecipe.copy();
        this.recipesByCategory.get(category).put(entryId, restored.copy());
        this.customRecipeKeys.remove(restored.key());
        if (this.selectedCategory == category && entryId.equals(getSelectedEntry())) {
            this.selectedIngredientIndex = -1;
            this.recipeScroll = 0;
            refreshSelectionState();
            updateTabState();
        }
        NetworkHandler.sendToServer(new ResetWeaponRecipeC2SPacket(category, entryId));
        return restored;
    }

    /**
     * The Edit box is placed 16 pixels in from the panel's right edge, clear of the scrollbar
     * strip.
     */
    private int entryEditButtonX() {
        return entryPanelX() + entryPanelWidth() - ENTRY_EDIT_BUTTON_WIDTH - 16;
    }

    private int recipeTitleMaxLength() {
        return Math.max(16, (recipePanelWidth() - 16) / 8);
    }

    /**
     * Cuts to maxLength characters including "...". With a limit of 10, a 14-character name
     * becomes its first 7 characters plus "...".
     */
    private String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The JSON model of the export file. The format number is written but not checked when
     * reading.
     */
    private static class RecipeFile {
        int version;
        List<RecipeDefinition> recipes = new ArrayList<>();
    }

    /**
     * Gson fills these through the no-argument constructor, so a missing field keeps its
     * initializer: a recipe without resultCount reads as 1, and one without enabled reads as
     * enabled.
     */
    private static class RecipeDefinition {
        String category;
        String result;
        String resultNbt;
        int resultCount = 1;
        boolean enabled = true;
        List<IngredientDefinition> ingredients = new ArrayList<>();
    }

    /**
     * Either tag or item is expected, and tag wins when both are set. The count has no
     * initializer, so a missing count reads as 0.
     */
    private static class IngredientDefinition {
        String item;
        String tag;
        String nbt;
        int count;
    }
}

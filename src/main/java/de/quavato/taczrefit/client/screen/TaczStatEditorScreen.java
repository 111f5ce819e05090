/*
 * Shows a client screen that edits one weapon or attachment entry through two tabs: numeric stat
 * values and the entry's crafting recipe. The constructor copies the base and current stat maps
 * and, when opened over a TaczRefitScreen, takes the recipe, the item list and the tag list from
 * it. init() builds every widget once per layout pass, and updateWidgetState() then shows or hides
 * them for the active tab and the read-only flag. Every position comes from small layout helpers
 * recomputed from width and height on each call, so drawing, widget placement and mouse hit-tests
 * use the same numbers. Edits collect in workingValues and workingRecipe, and only the save
 * buttons send them on: stats as a packet to the server, recipes to the parent editor.
 */
package de.quavato.taczrefit.client.screen;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.util.RenderDistance;

import de.quavato.taczrefit.network.NetworkHandler;
import de.quavato.taczrefit.network.SaveStatOverrideC2SPacket;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.IngredientEntry;
import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.stats.StatFieldCatalog;
import de.quavato.taczrefit.stats.StatFieldDefinition;
import de.quavato.taczrefit.util.RegistryCompat;
import de.quavato.taczrefit.util.StackCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fStack;

public final class TaczStatEditorScreen extends Screen {

    /**
     * Shared layout constants. Each slot step is its slot size plus a gap (44 = 40 + 4, 30 = 28 +
     * 2). Each icon offset centers a 16 px item icon in its slot: (40 - 16) / 2 = 12 and (28 - 16)
     * / 2 = 6.
     */
    private static final int PANEL_PADDING = 14;
    private static final int ROW_HEIGHT = 24;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int MAX_RECIPE_INGREDIENTS = 8;
    private static final int RECIPE_SLOT_STEP = 44;
    private static final int RECIPE_SLOT_SIZE = 40;
    private static final int RECIPE_ICON_OFFSET = 12;
    private static final int ITEM_SLOT_STEP = 30;
    private static final int ITEM_SLOT_SIZE = 28;
    private static final int ITEM_ICON_OFFSET = 6;

    private final Screen parent;
    /**
     * Null when the screen was opened over anything other than TaczRefitScreen. In that case the
     * recipe tab cannot be entered, the item and tag lists are empty, and isReadOnly() is always
     * false.
     */
    private final TaczRefitScreen parentEditor;
    private final RecipeCategory category;
    private final ResourceLocation entryId;
    /**
     * baseValues is the reference used for reset, change highlighting and tooltips. workingValues
     * holds the last parsed edit for each key and outlives init(), so text boxes rebuilt on resize
     * show the edits.
     */
    private final LinkedHashMap<String, Double> baseValues;
    private final LinkedHashMap<String, Double> workingValues;
    private final List<StatFieldDefinition> allFields;
    private final List<StatFieldDefinition> filteredFields = new ArrayList<>();
    /**
     * One box per field in allFields, keyed by field key. It is cleared and refilled on every
     * init().
     */
    private final Map<String, EditBox> valueBoxes = new LinkedHashMap<>();
    private final ItemStack previewStack;
    private final List<ItemStack> allItems;
    private final List<ItemStack> filteredItems = new ArrayList<>();
    private final List<ResourceLocation> allItemTags;
    private final List<ResourceLocation> filteredItemTags = new ArrayList<>();
    /**
     * There is one filtered list for each browser mode. rebuildItemFilter clears all three and
     * fills only the one that matches itemBrowserMode.
     */
    private final List<FavoriteBrowserStore.Entry> filteredFavorites = new ArrayList<>();

    private EditableRecipe workingRecipe;
    private EditorTab activeTab = EditorTab.STATS;
    private EditBox searchBox;
    private EditBox itemSearchBox;
    private EditBox countBox;
    private Button statsTabButton;
    private Button recipeTabButton;
    private Button recipeEnabledButton;
    private Button itemModeButton;
    private Button applyCountButton;
    private Button backButton;
    private Button resetButton;
    private Button saveButton;
    private String searchText = "";
    private String itemSearchText = "";
    private String statusMessage = "";
    private int statusColor = 0xFFB8B8B8;
    private int scroll;
    private int itemScroll;
    /**
     * -1 means no ingredient is selected. Any other value indexes workingRecipe.ingredients().
     */
    private int selectedIngredientIndex = -1;
    private FavoriteBrowserStore.Mode itemBrowserMode = FavoriteBrowserStore.Mode.ITEMS;
    private boolean draggingScrollbar;
    private boolean draggingItemScrollbar;
    private int scrollbarDragOffset;
    private int itemScrollbarDragOffset;
    private boolean draggingPreview;
    /**
     * Preview orientation and zoom are plain fields that init() never touches, so they survive
     * resizes and returns from the confirm dialog.
     */
    private float previewYaw = -35.0F;
    private float previewPitch = 15.0F;
    private float previewZoom = 1.0F;

    private TaczStatEditorScreen(Screen parent, RecipeCategory category, ResourceLocation entryId,
            Map<String, Double> baseValues, Map<String, Double> currentValues) {
        super(Component.literal("TACZ Refit Entry Editor"));
        this.parent = parent;
        // Keeps a typed reference only when the parent is the refit editor; every parentEditor
        // null check below depends on this.
        this.parentEditor = parent instanceof TaczRefitScreen editor ? editor : null;
        this.category = category;
        this.entryId = entryId;
        this.baseValues = new LinkedHashMap<>(baseValues);
        this.workingValues = new LinkedHashMap<>(currentValues);
        this.allFields = StatFieldCatalog.fieldsFor(category);
        this.filteredFields.addAll(allFields);
        this.previewStack = WeaponDiscoveryService.buildResultStack(category, entryId, 1);
        // Without a parent editor, a recipe is built locally with no ingredients, because there is
        // no source to load one from.
        this.workingRecipe = this.parentEditor == null
                ? new EditableRecipe(category, entryId, List.of(), 1, true)
                : this.parentEditor.detailRecipe(category, entryId);
        this.allItems = this.parentEditor == null ? List.of() : this.parentEditor.detailItemStacks();
        this.allItemTags = this.parentEditor == null ? List.of() : this.parentEditor.detailItemTags();
        // Runs before init(), so the browser list is ready on the first frame. rebuildItemFilter
        // touches no widgets, so it is safe to call before they exist.
        rebuildItemFilter();
    }

    private enum EditorTab {
        STATS,
        RECIPE
    }

    public static void open(RecipeCategory category, ResourceLocation entryId,
            Map<String, Double> baseValues, Map<String, Double> currentValues) {
        Minecraft minecraft = Minecraft.getInstance();
        // The screen showing at call time becomes the parent that onClose() returns to.
        Screen parent = minecraft.screen;
        minecraft.setScreen(new TaczStatEditorScreen(parent, category, entryId, baseValues, currentValues));
    }

    @Override
    protected void init() {
        // init runs again on every resize and on return from ConfirmScreen. Boxes are recreated
        // from workingValues and the search fields from the stored text. countBox shows the
        // selected ingredient's count, or "1" with none selected.
        valueBoxes.clear();
        statsTabButton = addRenderableWidget(Button.builder(Component.literal("Stats"), button -> switchTab(EditorTab.STATS))
                .bounds(detailTabsX(), headerTabsY(), 66, 20)
                .build());
        recipeTabButton = addRenderableWidget(Button.builder(Component.literal("Recipe"), button -> switchTab(EditorTab.RECIPE))
                .bounds(detailTabsX() + 70, headerTabsY(), 66, 20)
                .build());

        searchBox = addRenderableWidget(new EditBox(font, statsX(), searchY(), statsWidth() - 12, 20,
                Component.literal("Search stats")));
        // Restores the query kept in searchText, because init() builds a new box on each resize.
        searchBox.setValue(searchText);
        searchBox.setResponder(value -> {
            searchText = value;
            // Each query change jumps back to the first match before re-filtering.
            scroll = 0;
            rebuildFilter();
        });

        // A box is built for every field, not only the filtered ones. updateBoxPositions() later
        // hides them all and shows only the rows that are on screen.
        for (StatFieldDefinition field : allFields) {
            EditBox box = addRenderableWidget(new EditBox(font, valueInputX(), 0, valueInputWidth(), 18,
                    Component.literal(field.label())));
            box.setMaxLength(32);
            box.setValue(formatValue(workingValues.getOrDefault(field.key(), 0.0D), field.decimals()));
            // Only text that parses is written, after field.sanitize. Unparseable input leaves the
            // previous workingValues entry in place.
            box.setResponder(value -> parseValue(value)
                    .ifPresent(parsed -> workingValues.put(field.key(), field.sanitize(parsed))));
            valueBoxes.put(field.key(), box);
        }

        itemSearchBox = addRenderableWidget(new EditBox(font, browserSearchX(), browserSearchY(), browserSearchWidth(), 20,
                Component.literal("Search items")));
        itemSearchBox.setValue(itemSearchText);
        itemSearchBox.setResponder(value -> {
            itemSearchText = value;
            itemScroll = 0;
            rebuildItemFilter();
        });

        countBox = addRenderableWidget(new EditBox(font, countBoxX(), recipeControlsY(), 52, 20,
                Component.literal("Ingredient count")));
        // Five characters allow counts up to 99999. parsePositiveInt raises zero or negative input
        // to 1.
        countBox.setMaxLength(5);
        countBox.setValue(selectedIngredientIndex >= 0 && selectedIngredientIndex < workingRecipe.ingredients().size()
                ? Integer.toString(workingRecipe.ingredients().get(selectedIngredientIndex).count()) : "1");
        recipeEnabledButton = addRenderableWidget(Button.builder(Component.empty(), button -> toggleRecipeEnabled())
                .bounds(recipeEnabledX(), listY() + 4, 62, 20)
                .build());
        itemModeButton = addRenderableWidget(Button.builder(Component.empty(), button -> toggleItemMode())
                .bounds(itemModeX(), listY() + 4, 70, 20)
                .build());
        // The width leaves room for the 52 px count box, the 6 px gap before this button and the
        // panel margins, and never drops below 40 px.
        applyCountButton = addRenderableWidget(Button.builder(Component.literal("Apply Count"), button -> applyIngredientCount())
                .bounds(countBoxX() + 58, recipeControlsY(), Math.max(40, recipePanelWidth() - 74), 20)
                .build());

        backButton = addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(left() + PANEL_PADDING, bottomButtonY(), buttonWidth(), 20)
                .build());
        resetButton = addRenderableWidget(Button.builder(Component.empty(), button -> resetCurrentTab())
                .bounds(right() - PANEL_PADDING - buttonWidth() * 2 - 8, bottomButtonY(), buttonWidth(), 20)
                .build());
        saveButton = addRenderableWidget(Button.builder(Component.empty(), button -> saveCurrentTab())
                .bounds(right() - PANEL_PADDING - buttonWidth(), bottomButtonY(), buttonWidth(), 20)
                .build());

        // rebuildFilter places the value boxes for the current scroll. updateWidgetState must come
        // after it so the tab visibility and button labels override the defaults of the new
        // widgets.
        rebuildFilter();
        updateWidgetState();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        GuiGraphicsCompat graphics = new GuiGraphicsCompat(guiGraphics);
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        drawPanel(graphics, left(), top(), panelWidth(), panelHeight());
        // The header title depends only on the category, so every non-weapon category shows the
        // attachment label.
        String type = category == RecipeCategory.WEAPONS ? "Weapon Editor" : "Attachment Editor";
        graphics.drawString(font, "TACZ Refit - " + type, left() + PANEL_PADDING, top() + 9, 0xFFFFFFFF, false);
        graphics.drawString(font, trim(displayName(), headerNameMaxLength()), left() + PANEL_PADDING, top() + 27,
                0xFFE0A050, false);
        graphics.drawString(font, entryId.toString(), left() + PANEL_PADDING, top() + 42,
                0xFF8C8C8C, false);
        if (activeTab == EditorTab.STATS) {
            renderStatsTab(graphics, mouseX, mouseY);
        } else {
            renderRecipeTab(graphics, mouseX, mouseY);
        }
        if (!statusMessage.isBlank()) {
            // The status text sits between the Back button and the Reset button, shortened with
            // "..." to the gap between them (at least 40 px).
            int statusX = left() + PANEL_PADDING + buttonWidth() + 8;
            int available = Math.max(40, resetButton.getX() - statusX - 8);
            graphics.drawString(font, trimToWidth(statusMessage, available), statusX, bottomButtonY() + 6, statusColor, false);
        }
        // Widgets are drawn after the panels so they appear on top. The placeholders then cover
        // the empty search boxes, and the tooltips come last so nothing hides them.
        renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
        renderPlaceholders(graphics);
        renderTooltips(graphics, mouseX, mouseY);
    }

    private void renderWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws each widget registered by addRenderableWidget directly. Hidden widgets are skipped
        // through their own visible flag.
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderStatsTab(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        drawPanel(graphics, statsX(), listY(), statsWidth(), listHeight());
        drawPanel(graphics, previewX(), listY(), previewWidth(), listHeight());
        graphics.drawString(font, "Editable Values", statsX() + 8, listY() + 7, 0xFFE0A050, false);
        graphics.drawString(font, "3D Preview", previewX() + 8, listY() + 7, 0xFFE0A050, false);
        renderStatRows(graphics, mouseX, mouseY);
        renderStatsScrollbar(graphics);
        renderPreview(graphics);
    }

    private void renderRecipeTab(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        drawPanel(graphics, recipePanelX(), listY(), recipePanelWidth(), listHeight());
        drawPanel(graphics, browserX(), listY(), browserWidth(), listHeight());
        graphics.drawString(font, "Crafting Recipe", recipePanelX() + 8, listY() + 8, 0xFFE0A050, false);
        graphics.drawString(font, "Item Browser", browserX() + 8, listY() + 8, 0xFFE0A050, false);
        drawInfoIcon(graphics, recipeEnabledInfoX(), listY() + 8);
        // The preview column is only added on wide panels (content width of at least 700 px).
        // Narrower panels split the space between the recipe panel and the browser alone.
        if (recipePreviewVisible()) {
            drawPanel(graphics, previewX(), listY(), previewWidth(), listHeight());
            graphics.drawString(font, "3D Preview", previewX() + 8, listY() + 7, 0xFFE0A050, false);
            renderPreview(graphics);
        }
        graphics.fill(recipePanelX() + 8, listY() + 30, recipePanelX() + recipePanelWidth() - 8, listY() + 31, 0xFF4A4A4A);
        renderRecipeIngredients(graphics, mouseX, mouseY);
        graphics.drawString(font, selectedIngredientIndex >= 0 ? "Selected ingredient amount" : "Select an ingredient",
                countBoxX(), recipeControlsY() - 12, 0xFFB0B0B0, false);
        renderItemBrowser(graphics, mouseX, mouseY);
    }

    private void renderStatRows(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        for (int row = 0; row < visibleRows(); row++) {
            // Row index = scroll offset + on-screen row. For example, with scroll 3 the first
            // drawn row is filteredFields[3].
            int index = scroll + row;
            if (index >= filteredFields.size()) {
                break;
            }
            StatFieldDefinition field = filteredFields.get(index);
            int y = rowY(row);
            boolean changed = isChanged(field);
            // The hover rectangle stops short of the scrollbar column at the panel's right edge.
            boolean hovered = inside(mouseX, mouseY, statsX() + 5, y, statsWidth() - 17, ROW_HEIGHT - 2);
            int color = changed ? 0x443E6B42 : 0x332D2D2D;
            if (hovered) {
                color = changed ? 0x66527F57 : 0x55454545;
            }
            graphics.fill(statsX() + 5, y, statsX() + statsWidth() - 11, y + ROW_HEIGHT - 2, color);
            graphics.drawString(font, trim(field.label(), labelMaxLength()), statsX() + 10, y + 7,
                    changed ? 0xFFB8E6AE : 0xFFFFFFFF, false);
        }
    }

    private void renderRecipeIngredients(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        // No more than MAX_RECIPE_INGREDIENTS slots are laid out, however long the list is.
        int visible = Math.min(MAX_RECIPE_INGREDIENTS, workingRecipe.ingredients().size());
        for (int i = 0; i < visible; i++) {
            int columns = recipeColumns();
            int row = i / columns;
            int column = i % columns;
            // A partial last row is centered on its own. With 5 ingredients and 4 columns, row 0
            // holds 4 slots and row 1 holds min(4, 5 - 4) = 1, so that single slot sits in the
            // middle.
            int rowCount = Math.min(columns, visible - row * columns);
            int slotX = recipeRowStartX(rowCount) + column * RECIPE_SLOT_STEP;
            int slotY = recipeGridY() + row * RECIPE_SLOT_STEP;
            IngredientEntry ingredient = workingRecipe.ingredients().get(i);
            boolean selected = i == selectedIngredientIndex;
            graphics.fill(slotX, slotY, slotX + RECIPE_SLOT_SIZE, slotY + RECIPE_SLOT_SIZE,
                    selected ? 0xFF7C5A3A : 0xFF3A3A3A);
            drawBorder(graphics, slotX, slotY, RECIPE_SLOT_SIZE, RECIPE_SLOT_SIZE);
            ItemStack displayStack = ingredientDisplayStack(ingredient);
            if (!displayStack.isEmpty()) {
                graphics.renderItem(displayStack, slotX + RECIPE_ICON_OFFSET, slotY + RECIPE_ICON_OFFSET);
            }
            if (ingredient.isItemTag()) {
                graphics.drawString(font, "#", slotX + 3, slotY + 2, 0xFFB8F080, true);
            }
            String count = Integer.toString(ingredient.count());
            graphics.drawString(font, count, slotX + RECIPE_SLOT_SIZE - font.width(count) - 3,
                    slotY + RECIPE_SLOT_SIZE - 10, 0xFFFFFFFF, true);
            // The red 10x10 corner drawn on hover is the same area that mouseClicked treats as
            // "remove this ingredient".
            if (inside(mouseX, mouseY, slotX, slotY, RECIPE_SLOT_SIZE, RECIPE_SLOT_SIZE)) {
                int closeSize = 10;
                int closeX = slotX + RECIPE_SLOT_SIZE - closeSize;
                graphics.fill(closeX, slotY, slotX + RECIPE_SLOT_SIZE, slotY + closeSize, 0xFFC44747);
                graphics.drawString(font, "x", closeX + (closeSize - font.width("x")) / 2,
                        slotY + (closeSize - font.lineHeight) / 2, 0xFFFFFFFF, false);
            }
        }
    }

    private void renderItemBrowser(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        int startX = itemGridStartX();
        int startY = itemGridStartY();
        int visibleSlots = itemColumns() * itemRows();
        // Clamped on every frame because a resize or a toggled favorite can shrink the number of
        // entries or the visible slots.
        itemScroll = Mth.clamp(itemScroll, 0, maxItemScroll());
        for (int i = 0; i < visibleSlots; i++) {
            // itemScroll counts entries, not rows, so the first slot shows entry itemScroll.
            int index = itemScroll + i;
            if (index >= browserEntryCount()) {
                break;
            }
            int column = i % itemColumns();
            int row = i / itemColumns();
            int x = startX + column * ITEM_SLOT_STEP;
            int y = startY + row * ITEM_SLOT_STEP;
            graphics.fill(x, y, x + ITEM_SLOT_SIZE, y + ITEM_SLOT_SIZE, 0xFF3A3A3A);
            drawBorder(graphics, x, y, ITEM_SLOT_SIZE, ITEM_SLOT_SIZE);
            if (browserEntryIsTag(index)) {
                ResourceLocation tagId = browserTagId(index);
                ItemStack displayStack = tagDisplayStack(tagId);
                if (!displayStack.isEmpty()) {
                    graphics.renderItem(displayStack, x + ITEM_ICON_OFFSET, y + ITEM_ICON_OFFSET);
                }
                graphics.drawString(font, "#", x + 3, y + 2, 0xFFB8F080, true);
            } else {
                graphics.renderItem(browserItemStack(index), x + ITEM_ICON_OFFSET, y + ITEM_ICON_OFFSET);
            }
            if (browserEntryFavorite(index)) {
                String star = "\u2605";
                graphics.drawString(font, star, x + ITEM_SLOT_SIZE - font.width(star) - 2, y + 2, 0xFFFFD35A, true);
            }
            if (inside(mouseX, mouseY, x, y, ITEM_SLOT_SIZE, ITEM_SLOT_SIZE)) {
                graphics.fill(x, y, x + ITEM_SLOT_SIZE, y + ITEM_SLOT_SIZE, 0x20FFFFFF);
            }
        }
        // In favorites mode an empty result gets a centered explanation instead of a blank grid.
        // The title tells "no favorites at all" apart from "none match the query".
        if (itemBrowserMode == FavoriteBrowserStore.Mode.FAVORITES && filteredFavorites.isEmpty()) {
            String title = itemSearchText.isBlank() ? "No favorites yet" : "No matching favorites";
            String hint = "Right-click to add items or tags.";
            int centerX = browserX() + browserWidth() / 2;
            graphics.drawString(font, title, centerX - font.width(title) / 2, startY + 14, 0xFFB8B8B8, false);
            graphics.drawString(font, hint, centerX - font.width(hint) / 2, startY + 28, 0xFF777777, false);
        }
        renderItemScrollbar(graphics);
    }

    private void renderPreview(GuiGraphicsCompat graphics) {
        int contentX = previewContentX();
        int contentY = previewContentY();
        int contentWidth = previewContentWidth();
        int contentHeight = previewContentHeight();
        graphics.fill(contentX, contentY, contentX + contentWidth, contentY + contentHeight, 0x44000000);
        renderPreviewGrid(graphics, contentX, contentY, contentWidth, contentHeight);
        // With no model stack, the message replaces the model and the rotate and zoom hints.
        if (previewStack.isEmpty()) {
            graphics.drawString(font, "No model available", contentX + 8, contentY + 10, 0xFFFF8080, false);
            return;
        }
        renderItemModel(previewStack, contentX, contentY, contentWidth, contentHeight);
        graphics.drawString(font, "Drag to rotate", contentX + 8, contentY + contentHeight - 22, 0xFFB0B0B0, false);
        graphics.drawString(font, "Scroll to zoom", contentX + 8, contentY + contentHeight - 11, 0xFF777777, false);
    }

    private void renderPreviewGrid(GuiGraphicsCompat graphics, int x, int y, int width, int height) {
        int spacing = 24;
        // The first line is offset by (size / 2) mod spacing so that a grid line falls exactly on
        // the center. For a width of 200, 100 mod 24 = 4, so lines fall at 4, 28, 52, 76 and 100.
        int offsetX = Math.floorMod(width / 2, spacing);
        int offsetY = Math.floorMod(height / 2, spacing);
        for (int gridX = x + offsetX; gridX < x + width; gridX += spacing) {
            graphics.fill(gridX, y, gridX + 1, y + height, 0x242D4149);
        }
        for (int gridY = y + offsetY; gridY < y + height; gridY += spacing) {
            graphics.fill(x, gridY, x + width, gridY + 1, 0x242D4149);
        }
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        graphics.fill(centerX, y, centerX + 1, y + height, 0x38426069);
        graphics.fill(x, centerY, x + width, centerY + 1, 0x38426069);
    }

    private void renderItemModel(ItemStack stack, int x, int y, int width, int height) {
        RenderDistance.markGuiRenderTimestamp();
        Minecraft minecraft = Minecraft.getInstance();
        Window window = minecraft.getWindow();
        double guiScale = window.getGuiScale();
        // The scissor uses framebuffer pixels with its origin at the bottom-left, so GUI
        // coordinates are scaled and Y is flipped. With scale 2, window height 1080, y 100 and
        // height 200, scissorY = 1080 - 600 = 480.
        int scissorX = (int) (x * guiScale);
        int scissorY = (int) (window.getHeight() - (y + height) * guiScale);
        int scissorWidth = Math.max(1, (int) (width * guiScale));
        int scissorHeight = Math.max(1, (int) (height * guiScale));
        RenderSystem.enableScissor(scissorX, scissorY, scissorWidth, scissorHeight);
        // Turns off blur and mipmapping on the block atlas so the model's textures render crisp at
        // large scales.
        minecraft.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS).setFilter(false, false);
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        // Moves the origin to the content center (4 px higher) and forward in depth so the model
        // is drawn in front of the GUI behind it.
        modelView.translate(x + width / 2.0F, y + height / 2.0F - 4.0F, 200.0F);
        // GUI Y grows downward while model space Y grows upward, so Y is flipped to draw the model
        // upright.
        modelView.scale(1.0F, -1.0F, 1.0F);
        // The base size is 42% of the shorter content side, clamped to 28..90, then multiplied by
        // previewZoom. A 200x150 area gives 150 * 0.42 = 63.
        float baseScale = Mth.clamp(Math.min(width, height) * 0.42F, 28.0F, 90.0F);
        modelView.scale(baseScale * previewZoom, baseScale * previewZoom, baseScale * previewZoom);
        modelView.rotate(Axis.XP.rotationDegrees(previewPitch));
        modelView.rotate(Axis.YP.rotationDegrees(previewYaw));
        RenderSystem.applyModelViewMatrix();
        // An identity pose is enough because the whole transform already lives on the model-view
        // stack.
        PoseStack itemPose = new PoseStack();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        Lighting.setupForFlatItems();
        minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, 0x00F000F0, OverlayTexture.NO_OVERLAY,
                itemPose, buffer, null, 0);
        // The batch must be flushed while the pushed matrix is still applied. Otherwise the
        // buffered geometry would be drawn later with the plain GUI matrix.
        buffer.endBatch();
        RenderSystem.enableDepthTest();
        Lighting.setupFor3DItems();
        // Popping the matrix, reapplying it and removing the scissor restore the state that all
        // later GUI drawing expects.
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableScissor();
    }

    private void renderStatsScrollbar(GuiGraphicsCompat graphics) {
        int railX = scrollbarX();
        int railY = rowsStartY();
        int railHeight = scrollbarRailHeight();
        // With no rows to show, the rail height is 0 and no scrollbar is drawn.
        if (railHeight <= 0) {
            return;
        }
        graphics.fill(railX, railY, railX + SCROLLBAR_WIDTH, railY + railHeight, 0xAA080808);
        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY();
        // The thumb is inset by 1 px on each side so the dark rail stays visible around it.
        graphics.fill(railX + 1, thumbY + 1, railX + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight - 1, 0xFFB8B8B8);
    }

    private void renderItemScrollbar(GuiGraphicsCompat graphics) {
        int x = itemScrollbarX();
        int y = itemGridStartY();
        int height = itemScrollbarHeight();
        graphics.fill(x, y, x + SCROLLBAR_WIDTH, y + height, 0xAA080808);
        int thumbY = itemScrollbarThumbY();
        int thumbHeight = itemScrollbarThumbHeight();
        graphics.fill(x + 1, thumbY + 1, x + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight - 1, 0xFFB8B8B8);
    }

    private void renderPlaceholders(GuiGraphicsCompat graphics) {
        // Placeholder text is drawn over the box only while it is empty. The null checks cover a
        // render that comes before init() has built the boxes.
        if (activeTab == EditorTab.STATS && searchBox != null && searchBox.getValue().isEmpty()) {
            graphics.drawString(font, "Search stats", searchBox.getX() + 5, searchBox.getY() + 6, 0xFF888888, false);
        }
        if (activeTab == EditorTab.RECIPE && itemSearchBox != null && itemSearchBox.getValue().isEmpty()) {
            graphics.drawString(font, itemBrowserMode.searchHint(), itemSearchBox.getX() + 5, itemSearchBox.getY() + 6, 0xFF888888, false);
        }
    }

    private void renderTooltips(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        // At most one tooltip is drawn per frame. The checks run in priority order (info icon,
        // recipe slot, browser entry), and the first hit returns.
        if (activeTab == EditorTab.STATS) {
            renderStatTooltips(graphics, mouseX, mouseY);
            return;
        }
        if (inside(mouseX, mouseY, recipeEnabledInfoX(), listY() + 8, 10, 10)) {
            graphics.renderTooltip(font, List.of(
                    Component.literal("Recipe visibility").withStyle(ChatFormatting.YELLOW),
                    Component.literal("Enabled recipes appear in the TACZ workbench.").withStyle(ChatFormatting.GRAY),
                    Component.literal("Disabled recipes are hidden after /reload.").withStyle(ChatFormatting.GRAY)
            ), Optional.empty(), mouseX, mouseY);
            return;
        }
        int ingredient = ingredientAt(mouseX, mouseY);
        if (ingredient >= 0) {
            IngredientEntry entry = workingRecipe.ingredients().get(ingredient);
            ItemStack stack = ingredientDisplayStack(entry);
            Component name = entry.isItemTag()
                    ? Component.literal("#" + entry.ingredientId()).withStyle(ChatFormatting.GREEN)
                    : stack.isEmpty() ? Component.literal(entry.itemId().toString()) : displayName(stack);
            graphics.renderTooltip(font, List.of(
                    name,
                    Component.literal((entry.isItemTag() ? "Tag: " : "ID: ") + entry.ingredientId()).withStyle(ChatFormatting.GRAY),
                    Component.literal("Count: " + entry.count()).withStyle(ChatFormatting.YELLOW)
            ), Optional.empty(), mouseX, mouseY);
            return;
        }
        int browserIndex = browserIndexAt(mouseX, mouseY);
        if (browserIndex < 0) {
            return;
        }
        List<Component> tooltip = new ArrayList<>();
        if (browserEntryIsTag(browserIndex)) {
            ResourceLocation tagId = browserTagId(browserIndex);
            tooltip.add(Component.literal("#" + tagId).withStyle(ChatFormatting.GREEN));
            tooltip.add(Component.literal("Forge item tag group").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("Adds the whole group as one ingredient.").withStyle(ChatFormatting.YELLOW));
        } else {
            ItemStack stack = browserItemStack(browserIndex);
            ResourceLocation itemId = RegistryCompat.getItemId(stack.getItem());
            Component id = Component.literal(itemId == null ? "unknown" : itemId.toString()).withStyle(ChatFormatting.GRAY);
            tooltip.add(displayName(stack));
            tooltip.add(id);
        }
        tooltip.add(Component.literal(browserEntryFavorite(browserIndex)
                ? "Right-click to remove from favorites."
                : "Right-click to add to favorites.").withStyle(ChatFormatting.GOLD));
        graphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
    }

    private void renderStatTooltips(GuiGraphicsCompat graphics, int mouseX, int mouseY) {
        for (int row = 0; row < visibleRows(); row++) {
            int index = scroll + row;
            if (index >= filteredFields.size()) {
                break;
            }
            int y = rowY(row);
            if (!inside(mouseX, mouseY, statsX() + 5, y, statsWidth() - 17, ROW_HEIGHT - 2)) {
                continue;
            }
            StatFieldDefinition field = filteredFields.get(index);
            double base = baseValues.getOrDefault(field.key(), 0.0D);
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.literal(field.label()).withStyle(ChatFormatting.YELLOW));
            tooltip.add(Component.literal(field.description()).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("TACZ base: " + formatValue(base, field.decimals())).withStyle(ChatFormatting.DARK_GRAY));
            // The extra formula line is shown only for attachment fields whose key ends in
            // ".percent".
            if (category == RecipeCategory.ATTACHMENTS && field.key().endsWith(".percent")) {
                tooltip.add(Component.literal("Formula: (base + addends) x (1 + percents) x multipliers").withStyle(ChatFormatting.AQUA));
            }
            graphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
            return;
        }
    }

    private void switchTab(EditorTab tab) {
        // The recipe tab needs a parent editor for its data, so without one the request is
        // ignored.
        if (tab == EditorTab.RECIPE && parentEditor == null) {
            return;
        }
        activeTab = tab;
        // A drag started on the other tab's scrollbar must not keep scrolling after the switch.
        draggingScrollbar = false;
        draggingItemScrollbar = false;
        updateWidgetState();
    }

    private void updateWidgetState() {
        boolean stats = activeTab == EditorTab.STATS;
        boolean recipe = activeTab == EditorTab.RECIPE;
        boolean editable = !isReadOnly();
        statsTabButton.active = !stats;
        recipeTabButton.active = !recipe && parentEditor != null;
        searchBox.visible = stats;
        searchBox.active = stats;
        itemSearchBox.visible = recipe;
        itemSearchBox.active = recipe;
        countBox.visible = recipe;
        // The count box and Apply Count are usable only when an ingredient is selected and the
        // entry is editable.
        countBox.active = recipe && editable && selectedIngredientIndex >= 0;
        recipeEnabledButton.visible = recipe;
        recipeEnabledButton.active = recipe && editable;
        itemModeButton.visible = recipe;
        itemModeButton.active = recipe;
        applyCountButton.visible = recipe;
        applyCountButton.active = recipe && editable && selectedIngredientIndex >= 0;
        recipeEnabledButton.setMessage(Component.literal(workingRecipe.enabled() ? "Enabled" : "Disabled"));
        itemModeButton.setMessage(Component.literal(itemBrowserMode.label()));
        resetButton.setMessage(Component.literal(stats ? "Reset Stats" : "Reset Recipe"));
        saveButton.setMessage(Component.literal(stats ? "Save Stats" : "Save Recipe"));
        // Reset and Save need an editable entry. On the recipe tab they also need the parent
        // editor that loads and stores recipes.
        resetButton.active = editable && (stats || parentEditor != null);
        saveButton.active = editable && (stats || parentEditor != null);
        // The recipe widgets are moved to the current layout, and then the value boxes are shown
        // only for the stats tab.
        updateRecipeWidgetPositions();
        updateBoxPositions();
    }

    private void updateRecipeWidgetPositions() {
        // Guards calls made before init() has built the recipe widgets.
        if (itemSearchBox == null) {
            return;
        }
        itemSearchBox.setX(browserSearchX());
        itemSearchBox.setY(browserSearchY());
        itemSearchBox.setWidth(browserSearchWidth());
        recipeEnabledButton.setX(recipeEnabledX());
        recipeEnabledButton.setY(listY() + 4);
        itemModeButton.setX(itemModeX());
        itemModeButton.setY(listY() + 4);
        itemModeButton.setWidth(70);
        countBox.setX(countBoxX());
        countBox.setY(recipeControlsY());
        applyCountButton.setX(countBoxX() + 58);
        applyCountButton.setY(recipeControlsY());
        applyCountButton.setWidth(Math.max(40, recipePanelWidth() - 74));
    }

    private void rebuildFilter() {
        // Matching is a case-insensitive substring test against either the label or the key, with
        // surrounding spaces trimmed. An empty query keeps every field.
        String query = searchText.trim().toLowerCase(Locale.ROOT);
        filteredFields.clear();
        for (StatFieldDefinition field : allFields) {
            if (!query.isEmpty() && !field.label().toLowerCase(Locale.ROOT).contains(query)
                    && !field.key().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            filteredFields.add(field);
        }
        // A narrower filter can leave scroll past the new end, so it is clamped before the boxes
        // are placed.
        scroll = Mth.clamp(scroll, 0, maxScroll());
        updateBoxPositions();
    }

    private void rebuildItemFilter() {
        filteredItems.clear();
        filteredItemTags.clear();
        filteredFavorites.clear();
        String query = itemSearchText.trim().toLowerCase(Locale.ROOT);
        // Tag mode: with a parent editor the match is delegated to it. Otherwise "#" is removed
        // from the query so that "#abc" and "abc" find the same tag ids.
        if (itemBrowserMode == FavoriteBrowserStore.Mode.TAGS) {
            for (ResourceLocation tagId : allItemTags) {
                boolean matches = parentEditor == null
                        ? query.isBlank() || tagId.toString().toLowerCase(Locale.ROOT).contains(query.replace("#", ""))
                        : parentEditor.detailMatchesTagSearch(tagId, query);
                if (matches) {
                    filteredItemTags.add(tagId);
                }
            }
            itemScroll = Mth.clamp(itemScroll, 0, maxItemScroll());
            return;
        }
        if (itemBrowserMode == FavoriteBrowserStore.Mode.FAVORITES) {
            // Favorites mode checks each stored favorite with the same item or tag rule as the
            // other two modes, depending on the entry's kind.
            for (FavoriteBrowserStore.Entry entry : FavoriteBrowserStore.entries(allItems, allItemTags)) {
                boolean matches;
                if (entry.isTag()) {
                    matches = parentEditor == null
                            ? query.isBlank() || entry.tagId().toString().toLowerCase(Locale.ROOT).contains(query.replace("#", ""))
                            : parentEditor.detailMatchesTagSearch(entry.tagId(), query);
                } else {
                    ResourceLocation itemId = RegistryCompat.getItemId(entry.stack().getItem());
                    // An item favorite without a registry id never matches.
                    matches = itemId != null && (parentEditor == null
                            ? query.isBlank() || (entry.stack().getHoverName().getString() + " " + itemId)
                                    .toLowerCase(Locale.ROOT).contains(query)
                            : parentEditor.detailMatchesItemSearch(entry.stack(), itemId, query));
                }
                if (matches) {
                    filteredFavorites.add(entry);
                }
            }
            itemScroll = Mth.clamp(itemScroll, 0, maxItemScroll());
            return;
        }
        for (ItemStack stack : allItems) {
            ResourceLocation itemId = RegistryCompat.getItemId(stack.getItem());
            // Items without a registry id are skipped entirely, so they never reach the grid.
            if (itemId == null) {
                continue;
            }
            boolean matches = parentEditor == null
                    ? query.isBlank() || (stack.getHoverName().getString() + " " + itemId)
                            .toLowerCase(Locale.ROOT).contains(query)
                    : parentEditor.detailMatchesItemSearch(stack, itemId, query);
            if (matches) {
                filteredItems.add(stack);
            }
        }
        itemScroll = Mth.clamp(itemScroll, 0, maxItemScroll());
    }

    private void updateBoxPositions() {
        boolean visible = activeTab == EditorTab.STATS;
        // Every box is hidden first so that boxes of filtered-out or scrolled-away fields don't
        // stay at their old positions.
        valueBoxes.values().forEach(box -> {
            box.visible = false;
            box.active = false;
        });
        if (!visible) {
            return;
        }
        for (int row = 0; row < visibleRows(); row++) {
            int index = scroll + row;
            if (index >= filteredFields.size()) {
                break;
            }
            EditBox box = valueBoxes.get(filteredFields.get(index).key());
            if (box != null) {
                box.setX(valueInputX());
                // Offset by 2 px to center the 18 px box in the 22 px visible row.
                box.setY(rowY(row) + 2);
                box.setWidth(valueInputWidth());
                box.visible = true;
                // Boxes are shown on a read-only entry but cannot be edited.
                box.active = !isReadOnly();
            }
        }
    }

    private void toggleRecipeEnabled() {
        if (isReadOnly()) {
            return;
        }
        workingRecipe.setEnabled(!workingRecipe.enabled());
        recipeEnabledButton.setMessage(Component.literal(workingRecipe.enabled() ? "Enabled" : "Disabled"));
    }

    private void toggleItemMode() {
        // Switching mode also clears the ingredient selection and starts the grid from the top.
        itemBrowserMode = itemBrowserMode.next();
        itemScroll = 0;
        selectedIngredientIndex = -1;
        countBox.setValue("1");
        rebuildItemFilter();
        updateWidgetState();
    }

    private void addItemIngredient(ItemStack stack) {
        if (isReadOnly() || workingRecipe.ingredients().size() >= MAX_RECIPE_INGREDIENTS) {
            // When both limits apply, the ingredient-limit message wins over the read-only
            // message.
            statusMessage = workingRecipe.ingredients().size() >= MAX_RECIPE_INGREDIENTS
                    ? "A recipe can contain at most 8 ingredients."
                    : "This editor is read-only.";
            statusColor = 0xFFFF9090;
            return;
        }
        ResourceLocation itemId = RegistryCompat.getItemId(stack.getItem());
        if (itemId == null) {
            return;
        }
        // A new ingredient starts at count 1 and carries the stack's portable tag data. Selecting
        // it right away puts 1 in the count box and enables the count controls.
        workingRecipe.ingredients().add(IngredientEntry.item(itemId, StackCompat.getPortableTag(stack), 1));
        selectIngredient(workingRecipe.ingredients().size() - 1);
    }

    private void addTagIngredient(ResourceLocation tagId) {
        if (isReadOnly() || workingRecipe.ingredients().size() >= MAX_RECIPE_INGREDIENTS) {
            statusMessage = workingRecipe.ingredients().size() >= MAX_RECIPE_INGREDIENTS
                    ? "A recipe can contain at most 8 ingredients."
                    : "This editor is read-only.";
            statusColor = 0xFFFF9090;
            return;
        }
        workingRecipe.ingredients().add(IngredientEntry.itemTag(tagId, 1));
        selectIngredient(workingRecipe.ingredients().size() - 1);
    }

    private void selectIngredient(int index) {
        // The index is clamped into the list's range. An out-of-range request selects the nearest
        // valid ingredient.
        selectedIngredientIndex = Mth.clamp(index, 0, Math.max(0, workingRecipe.ingredients().size() - 1));
        if (!workingRecipe.ingredients().isEmpty()) {
            countBox.setValue(Integer.toString(workingRecipe.ingredients().get(selectedIngredientIndex).count()));
        }
        updateWidgetState();
    }

    private void removeIngredient(int index) {
        if (isReadOnly() || index < 0 || index >= workingRecipe.ingredients().size()) {
            return;
        }
        workingRecipe.ingredients().remove(index);
        if (workingRecipe.ingredients().isEmpty()) {
            selectedIngredientIndex = -1;
            countBox.setValue("1");
        } else {
            // The selection moves to the ingredient that now occupies the removed slot, or to the
            // new last one. Removing index 2 of 3 selects index 1.
            selectedIngredientIndex = Math.min(index, workingRecipe.ingredients().size() - 1);
            countBox.setValue(Integer.toString(workingRecipe.ingredients().get(selectedIngredientIndex).count()));
        }
        updateWidgetState();
    }

    private void applyIngredientCount() {
        if (isReadOnly() || selectedIngredientIndex < 0 || selectedIngredientIndex >= workingRecipe.ingredients().size()) {
            return;
        }
        // Zero or negative input becomes 1, and non-numeric input keeps the current count. "0"
        // gives 1, and "abc" leaves the count unchanged.
        int count = parsePositiveInt(countBox.getValue(), workingRecipe.ingredients().get(selectedIngredientIndex).count());
        IngredientEntry previous = workingRecipe.ingredients().get(selectedIngredientIndex);
        // The entry is replaced rather than changed in place, keeping its kind (tag or item) and,
        // for items, its tag data.
        IngredientEntry replacement = previous.isItemTag()
                ? IngredientEntry.itemTag(previous.ingredientId(), count)
                : IngredientEntry.item(previous.itemId(), previous.tag(), count);
        workingRecipe.ingredients().set(selectedIngredientIndex, replacement);
        // Writes the normalized count back so the box shows what was actually stored.
        countBox.setValue(Integer.toString(count));
        statusMessage = "Ingredient amount updated.";
        statusColor = 0xFF9FE39F;
    }

    private void resetCurrentTab() {
        if (activeTab == EditorTab.STATS) {
            resetStatsToDefaults();
        } else {
            resetRecipeWithConfirmation();
        }
    }

    private void resetStatsToDefaults() {
        // Only the working copy and the text boxes change. Nothing reaches the server until Save
        // Stats.
        workingValues.clear();
        workingValues.putAll(baseValues);
        for (StatFieldDefinition field : allFields) {
            EditBox box = valueBoxes.get(field.key());
            if (box != null) {
                box.setValue(formatValue(baseValues.getOrDefault(field.key(), 0.0D), field.decimals()));
            }
        }
        statusMessage = "TACZ stat defaults restored. Save Stats to apply.";
        statusColor = 0xFFFFD27F;
    }

    private void resetRecipeWithConfirmation() {
        if (parentEditor == null || isReadOnly()) {
            return;
        }
        // The confirm dialog replaces this screen. The callback reopens this screen first, which
        // runs init() again, so countBox below refers to the newly built box.
        minecraft.setScreen(new ConfirmScreen(confirmed -> {
            minecraft.setScreen(this);
            if (!confirmed) {
                return;
            }
            // A null result means the parent editor found no original recipe, and the current
            // working recipe is kept.
            EditableRecipe restored = parentEditor.resetDetailRecipe(category, entryId);
            if (restored == null) {
                statusMessage = "No original TACZ/Add-on recipe was found.";
                statusColor = 0xFFFF9090;
                return;
            }
            workingRecipe = restored;
            selectedIngredientIndex = -1;
            countBox.setValue("1");
            updateWidgetState();
            statusMessage = "Original TACZ/Add-on recipe restored.";
            statusColor = 0xFF9FE39F;
        }, Component.literal("Reset recipe?"),
                Component.literal("Warning: this resets the complete recipe to its original TACZ/Add-on values.")));
    }

    private void saveCurrentTab() {
        if (activeTab == EditorTab.STATS) {
            saveStats();
        } else {
            saveRecipe();
        }
    }

    private void saveStats() {
        LinkedHashMap<String, Double> values = new LinkedHashMap<>();
        // Every field is read from its box, whether or not it is filtered or scrolled out of view.
        // The first value that fails to parse aborts the whole save, and nothing is sent.
        for (StatFieldDefinition field : allFields) {
            EditBox box = valueBoxes.get(field.key());
            Optional<Double> parsed = box == null ? Optional.empty() : parseValue(box.getValue());
            if (parsed.isEmpty()) {
                statusMessage = "Invalid number for " + field.label() + ".";
                statusColor = 0xFFFF6B6B;
                return;
            }
            values.put(field.key(), field.sanitize(parsed.get()));
        }
        NetworkHandler.sendToServer(new SaveStatOverrideC2SPacket(category, entryId, values));
        // After sending, the working copy takes the sanitized values that were sent.
        workingValues.clear();
        workingValues.putAll(values);
        statusMessage = "Stats saved. Applying automatically...";
        statusColor = 0xFF9FE39F;
    }

    private void saveRecipe() {
        if (parentEditor == null || isReadOnly()) {
            return;
        }
        parentEditor.saveDetailRecipe(workingRecipe);
        statusMessage = "Recipe saved. Applying automatically...";
        statusColor = 0xFF9FE39F;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are claimed in priority order: preview drag, stats scrollbar, item scrollbar,
        // regular widgets, then recipe slots and browser entries.
        if (button == 0 && previewVisible() && inside(mouseX, mouseY, previewContentX(), previewContentY(),
                previewContentWidth(), previewContentHeight())) {
            draggingPreview = true;
            return true;
        }
        if (button == 0 && activeTab == EditorTab.STATS && scrollbarRailHeight() > 0
                && inside(mouseX, mouseY, scrollbarX(), rowsStartY(), SCROLLBAR_WIDTH, scrollbarRailHeight())) {
            draggingScrollbar = true;
            // Keeps the point where the thumb was grabbed so it doesn't jump under the cursor. A
            // click on the rail outside the thumb instead centers the thumb on the cursor and
            // scrolls at once.
            scrollbarDragOffset = (int) mouseY - scrollbarThumbY();
            if (!inside(mouseX, mouseY, scrollbarX(), scrollbarThumbY(), SCROLLBAR_WIDTH, scrollbarThumbHeight())) {
                scrollbarDragOffset = scrollbarThumbHeight() / 2;
                updateScrollbarDrag(mouseY);
            }
            return true;
        }
        // The item scrollbar's hit area is 2 px wider on each side than the drawn bar.
        if (button == 0 && activeTab == EditorTab.RECIPE
                && inside(mouseX, mouseY, itemScrollbarX() - 2, itemGridStartY(), SCROLLBAR_WIDTH + 4, itemScrollbarHeight())) {
            draggingItemScrollbar = true;
            itemScrollbarDragOffset = (int) mouseY - itemScrollbarThumbY();
            if (!inside(mouseX, mouseY, itemScrollbarX() - 2, itemScrollbarThumbY(), SCROLLBAR_WIDTH + 4,
                    itemScrollbarThumbHeight())) {
                itemScrollbarDragOffset = itemScrollbarThumbHeight() / 2;
                updateItemScrollbarDrag(mouseY);
            }
            return true;
        }
        // Checked before the widgets handle the click. A left click that lands in the count box
        // then selects all of its text, so typing replaces the old count.
        boolean countClicked = activeTab == EditorTab.RECIPE && countBox != null && countBox.isMouseOver(mouseX, mouseY);
        if (super.mouseClicked(mouseX, mouseY, button)) {
            if (button == 0 && countClicked) {
                countBox.setHighlightPos(0);
                countBox.setCursorPosition(countBox.getValue().length());
            }
            return true;
        }
        if (activeTab == EditorTab.RECIPE && (button == 0 || button == 1)) {
            // A right click never hits a recipe slot; it only toggles favorites in the browser.
            int ingredient = button == 0 ? ingredientAt(mouseX, mouseY) : -1;
            if (button == 0 && ingredient >= 0) {
                int columns = recipeColumns();
                int row = ingredient / columns;
                int column = ingredient % columns;
                int rowCount = Math.min(columns, workingRecipe.ingredients().size() - row * columns);
                int slotX = recipeRowStartX(rowCount) + column * RECIPE_SLOT_STEP;
                int slotY = recipeGridY() + row * RECIPE_SLOT_STEP;
                // The top-right 10x10 corner of a slot removes the ingredient, and the rest of the
                // slot selects it.
                if (inside(mouseX, mouseY, slotX + RECIPE_SLOT_SIZE - 10, slotY, 10, 10)) {
                    removeIngredient(ingredient);
                } else {
                    selectIngredient(ingredient);
                }
                return true;
            }
            int browserIndex = browserIndexAt(mouseX, mouseY);
            if (browserIndex >= 0) {
                if (button == 1) {
                    toggleBrowserFavorite(browserIndex);
                    // The grid is refiltered because toggling a favorite changes the favorites
                    // mode's list and the star markers.
                    rebuildItemFilter();
                } else if (browserEntryIsTag(browserIndex)) {
                    addTagIngredient(browserTagId(browserIndex));
                } else {
                    addItemIngredient(browserItemStack(browserIndex));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingPreview) {
            // Yaw turns by 1.4 degrees per pixel with no limit. Pitch turns by 1.2 degrees per
            // pixel and is held within +/-80, so the model can't flip over.
            previewYaw += (float) dragX * 1.4F;
            previewPitch = Mth.clamp(previewPitch - (float) dragY * 1.2F, -80.0F, 80.0F);
            return true;
        }
        if (button == 0 && draggingScrollbar) {
            updateScrollbarDrag(mouseY);
            return true;
        }
        if (button == 0 && draggingItemScrollbar) {
            updateItemScrollbarDrag(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // All drag flags are cleared on any button release.
        draggingPreview = false;
        draggingScrollbar = false;
        draggingItemScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double delta) {
        if (previewVisible() && inside(mouseX, mouseY, previewContentX(), previewContentY(),
                previewContentWidth(), previewContentHeight())) {
            // Each wheel notch changes the zoom by 0.08, kept within 0.35..2.5.
            previewZoom = Mth.clamp(previewZoom + (float) delta * 0.08F, 0.35F, 2.5F);
            return true;
        }
        if (activeTab == EditorTab.STATS && inside(mouseX, mouseY, statsX(), listY(), statsWidth(), listHeight())) {
            // The stats list moves one row per notch. Scrolling down gives a negative delta, which
            // raises the row offset.
            scroll = Mth.clamp((int) Math.round(scroll - delta), 0, maxScroll());
            updateBoxPositions();
            return true;
        }
        if (activeTab == EditorTab.RECIPE && inside(mouseX, mouseY, browserX(), listY(), browserWidth(), listHeight())) {
            // The item grid moves a full row (itemColumns entries) per notch, so the grid stays
            // row-aligned when wheel-scrolled.
            itemScroll = Mth.clamp((int) Math.round(itemScroll - delta * itemColumns()), 0, maxItemScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, delta);
    }

    @Override
    public void onClose() {
        // When the screen was opened with no screen showing, parent is null and closing returns
        // straight to the game.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while this screen is open.
        return false;
    }

    private int ingredientAt(double mouseX, double mouseY) {
        // Repeats the slot layout of renderRecipeIngredients. Both must change together or clicks
        // will miss the drawn slots.
        int visible = Math.min(MAX_RECIPE_INGREDIENTS, workingRecipe.ingredients().size());
        for (int i = 0; i < visible; i++) {
            int columns = recipeColumns();
            int row = i / columns;
            int column = i % columns;
            int rowCount = Math.min(columns, visible - row * columns);
            int x = recipeRowStartX(rowCount) + column * RECIPE_SLOT_STEP;
            int y = recipeGridY() + row * RECIPE_SLOT_STEP;
            if (inside(mouseX, mouseY, x, y, RECIPE_SLOT_SIZE, RECIPE_SLOT_SIZE)) {
                return i;
            }
        }
        return -1;
    }

    private int browserIndexAt(double mouseX, double mouseY) {
        int visibleSlots = itemColumns() * itemRows();
        for (int i = 0; i < visibleSlots; i++) {
            int index = itemScroll + i;
            if (index >= browserEntryCount()) {
                break;
            }
            int x = itemGridStartX() + (i % itemColumns()) * ITEM_SLOT_STEP;
            int y = itemGridStartY() + (i / itemColumns()) * ITEM_SLOT_STEP;
            if (inside(mouseX, mouseY, x, y, ITEM_SLOT_SIZE, ITEM_SLOT_SIZE)) {
                // Returns the list index, which already includes itemScroll, not the on-screen
                // slot number.
                return index;
            }
        }
        return -1;
    }

    private void updateScrollbarDrag(double mouseY) {
        // The thumb's top position is mapped linearly onto 0..maxScroll. With rail 238 and thumb
        // 60, travel is 178, so a relative offset of 89 with maxScroll 10 gives scroll 5. A travel
        // of at least 1 avoids dividing by zero.
        int travel = Math.max(1, scrollbarRailHeight() - scrollbarThumbHeight());
        int relative = Mth.clamp((int) mouseY - rowsStartY() - scrollbarDragOffset, 0, travel);
        scroll = maxScroll() == 0 ? 0 : Math.round((relative / (float) travel) * maxScroll());
        updateBoxPositions();
    }

    private void updateItemScrollbarDrag(double mouseY) {
        int travel = Math.max(1, itemScrollbarHeight() - itemScrollbarThumbHeight());
        int relative = Mth.clamp((int) mouseY - itemGridStartY() - itemScrollbarDragOffset, 0, travel);
        // Same mapping as the stats scrollbar, but for entries instead of rows.
        itemScroll = maxItemScroll() == 0 ? 0 : Math.round((relative / (float) travel) * maxItemScroll());
    }

    private boolean isChanged(StatFieldDefinition field) {
        double base = baseValues.getOrDefault(field.key(), 0.0D);
        // The typed text is checked first so the highlight follows the input as it is typed. If
        // the text doesn't parse, the working value (or the base value) is used instead.
        double current = parseValue(valueBoxes.get(field.key()) == null ? "" : valueBoxes.get(field.key()).getValue())
                .orElse(workingValues.getOrDefault(field.key(), base));
        // Half of the smallest displayed step, so rounding noise does not count as a change
        double epsilon = field.decimals() <= 0 ? 0.49D : Math.pow(10.0D, -field.decimals()) * 0.5D;
        return Math.abs(base - current) > epsilon;
    }

    private Optional<Double> parseValue(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        try {
            // A comma is read as a decimal point, so "1,5" parses as 1.5.
            double value = Double.parseDouble(raw.trim().replace(',', '.'));
            // Double.parseDouble accepts "NaN" and "Infinity", so non-finite results are rejected
            // here.
            return Double.isFinite(value) ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    private int parsePositiveInt(String raw, int fallback) {
        try {
            // Integer.parseInt fails on blank, non-numeric or out-of-range text, and each of these
            // falls back to the given count.
            return Math.max(1, Integer.parseInt(raw.trim()));
        } catch (NumberFormatException ignored) {
            return Math.max(1, fallback);
        }
    }

    private String formatValue(double value, int decimals) {
        if (decimals <= 0) {
            // A field with zero decimals is shown as a rounded whole number, for example 2.6
            // becomes "3".
            return Long.toString(Math.round(value));
        }
        // Rounds half-up to the field's decimals and drops trailing zeros. toPlainString keeps
        // 10.00 as "10" instead of the "1E+1" that stripTrailingZeros alone would print.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private boolean isReadOnly() {
        // Only the parent editor can make the entry read-only, so without one every control can be
        // edited.
        return parentEditor != null && parentEditor.detailReadOnly();
    }

    private String displayName() {
        return WeaponDiscoveryService.getDisplayName(category, entryId);
    }

    private Component displayName(ItemStack stack) {
        return parentEditor == null ? stack.getHoverName() : parentEditor.detailDisplayName(stack);
    }

    private ItemStack tagDisplayStack(ResourceLocation tagId) {
        return parentEditor == null ? ItemStack.EMPTY : parentEditor.detailTagDisplayStack(tagId);
    }

    private ItemStack ingredientDisplayStack(IngredientEntry ingredient) {
        return parentEditor == null ? ingredient.toStack() : parentEditor.detailIngredientDisplayStack(ingredient);
    }

    private void drawPanel(GuiGraphicsCompat graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xE814171A);
        graphics.fill(x, y, x + width, y + 1, 0xFF888888);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFF333333);
        graphics.fill(x, y, x + 1, y + height, 0xFF888888);
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFF333333);
    }

    private void drawBorder(GuiGraphicsCompat graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + 1, 0xFF8B8B8B);
        graphics.fill(x, y, x + 1, y + height, 0xFF8B8B8B);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFF2A2A2A);
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFF2A2A2A);
    }

    private void drawInfoIcon(GuiGraphicsCompat graphics, int x, int y) {
        graphics.fill(x, y, x + 10, y + 10, 0xFF2A2A2A);
        drawBorder(graphics, x, y, 10, 10);
        graphics.drawString(font, "i", x + 4, y + 1, 0xFFFFFFFF, false);
    }

    private int panelWidth() {
        // The panel is the screen minus 20 px, clamped to 300..920 wide and 230..520 high. A 960
        // px wide screen gives 920, with left() = 20.
        return Math.min(920, Math.max(300, width - 20));
    }

    private int panelHeight() {
        return Math.min(520, Math.max(230, height - 20));
    }

    private int left() {
        return (width - panelWidth()) / 2;
    }

    private int right() {
        return left() + panelWidth();
    }

    private int top() {
        return (height - panelHeight()) / 2;
    }

    private int detailTabsX() {
        // The tab buttons follow the entry name (measured up to 220 px). They are never placed
        // beyond the point where both 66 px buttons plus their 4 px gap (136 px) still fit inside
        // the panel.
        int preferred = left() + PANEL_PADDING + Math.min(220, font.width(displayName())) + 12;
        return Math.min(preferred, right() - PANEL_PADDING - 136);
    }

    private int headerTabsY() {
        return top() + 30;
    }

    private int headerNameMaxLength() {
        // Converts pixels to a character limit, assuming about 6 px per character.
        return Math.max(10, (detailTabsX() - left() - PANEL_PADDING - 10) / 6);
    }

    private int searchY() {
        return top() + 58;
    }

    private int listY() {
        return top() + 84;
    }

    private int bottomButtonY() {
        return top() + panelHeight() - 30;
    }

    private int listHeight() {
        // With a 520 px panel: listY = top + 84 and bottomButtonY = top + 490, so the list is 490
        // - 84 - 8 = 398 px high.
        return Math.max(100, bottomButtonY() - listY() - 8);
    }

    private int contentWidth() {
        return panelWidth() - PANEL_PADDING * 2;
    }

    private int gap() {
        return 10;
    }

    private int statsWidth() {
        // The stats column takes 57% of the content width after the gap. With a content width of
        // 892, (892 - 10) * 57 / 100 = 502, which leaves 380 for the preview.
        return Math.max(160, (contentWidth() - gap()) * 57 / 100);
    }

    private int statsX() {
        return left() + PANEL_PADDING;
    }

    private boolean recipePreviewVisible() {
        // A content width of 700 needs a panel at least 728 wide.
        return contentWidth() >= 700;
    }

    private boolean previewVisible() {
        return activeTab == EditorTab.STATS || recipePreviewVisible();
    }

    private int recipePanelX() {
        return left() + PANEL_PADDING;
    }

    private int recipePanelWidth() {
        int available = contentWidth() - (recipePreviewVisible() ? gap() * 2 : gap());
        // With the preview visible and a content width of 892: available = 872, the recipe panel
        // is 270, the preview is 218, and the browser gets the remaining 892 - 280 - 228 = 384.
        return recipePreviewVisible() ? Math.max(190, available * 31 / 100) : Math.max(120, available * 42 / 100);
    }

    private int browserX() {
        return recipePanelX() + recipePanelWidth() + gap();
    }

    private int recipePreviewWidth() {
        int available = contentWidth() - gap() * 2;
        return Math.max(170, available * 25 / 100);
    }

    private int browserWidth() {
        int reserved = recipePanelWidth() + gap();
        if (recipePreviewVisible()) {
            reserved += recipePreviewWidth() + gap();
        }
        return Math.max(100, contentWidth() - reserved);
    }

    private int previewX() {
        if (activeTab == EditorTab.STATS) {
            return statsX() + statsWidth() + gap();
        }
        return browserX() + browserWidth() + gap();
    }

    private int previewWidth() {
        if (activeTab == EditorTab.STATS) {
            return Math.max(100, contentWidth() - gap() - statsWidth());
        }
        return recipePreviewWidth();
    }

    private int rowsStartY() {
        return listY() + 25;
    }

    private int rowsHeight() {
        return Math.max(ROW_HEIGHT, listHeight() - 30);
    }

    private int visibleRows() {
        // A list 398 px high leaves 368 px for rows, which fits 368 / 24 = 15 rows. At least one
        // row is always reported.
        return Math.max(1, rowsHeight() / ROW_HEIGHT);
    }

    private int maxScroll() {
        return Math.max(0, filteredFields.size() - visibleRows());
    }

    private int rowY(int row) {
        return rowsStartY() + row * ROW_HEIGHT;
    }

    private int valueInputX() {
        // The value column starts at 58% of the stats width, and never before 80 px.
        return statsX() + Math.max(80, statsWidth() * 58 / 100);
    }

    private int valueInputWidth() {
        return Math.max(38, statsX() + statsWidth() - PANEL_PADDING - valueInputX());
    }

    private int labelMaxLength() {
        return Math.max(7, (valueInputX() - statsX() - 18) / 6);
    }

    private int buttonWidth() {
        return Mth.clamp((panelWidth() - PANEL_PADDING * 2) / 6, 76, 120);
    }

    private int scrollbarX() {
        return statsX() + statsWidth() - SCROLLBAR_WIDTH - 3;
    }

    private int scrollbarRailHeight() {
        int renderedRows = Math.min(filteredFields.size(), visibleRows());
        // The rail ends where the last drawn row ends: rows * 24 minus the 2 px gap under the last
        // row.
        return renderedRows <= 0 ? 0 : renderedRows * ROW_HEIGHT - 2;
    }

    private int scrollbarThumbHeight() {
        int railHeight = scrollbarRailHeight();
        if (railHeight <= 0) {
            return 0;
        }
        // The thumb length matches the share of rows on screen and is at least 18 px. With 30
        // fields, 15 visible rows and a 358 px rail, the thumb is 179 px.
        return maxScroll() == 0
                ? railHeight
                : Math.max(18, railHeight * visibleRows() / Math.max(1, filteredFields.size()));
    }

    private int scrollbarThumbY() {
        int travel = Math.max(0, scrollbarRailHeight() - scrollbarThumbHeight());
        return rowsStartY() + (maxScroll() == 0 ? 0 : Math.round((scroll / (float) maxScroll()) * travel));
    }

    private int recipeEnabledX() {
        return recipePanelX() + recipePanelWidth() - 76;
    }

    private int recipeEnabledInfoX() {
        return recipeEnabledX() + 64;
    }

    private int itemModeX() {
        return browserX() + browserWidth() - 78;
    }

    private int browserSearchX() {
        return browserX() + 8;
    }

    private int browserSearchY() {
        return listY() + 27;
    }

    private int browserSearchWidth() {
        return Math.max(40, browserWidth() - 16);
    }

    private int recipeColumns() {
        // A panel narrower than 210 px can't fit four 44 px slots plus margins, so it falls back
        // to two columns.
        return recipePanelWidth() < 210 ? 2 : 4;
    }

    private int recipeGridY() {
        return listY() + 43;
    }

    private int recipeRowStartX(int rowCount) {
        int width = rowCount * RECIPE_SLOT_STEP - 4;
        // Centers a row of rowCount slots (without the trailing 4 px gap) and keeps at least 8 px
        // of left margin.
        return recipePanelX() + Math.max(8, (recipePanelWidth() - width) / 2);
    }

    private int recipeControlsY() {
        return listY() + listHeight() - 30;
    }

    private int countBoxX() {
        return recipePanelX() + 8;
    }

    private int itemColumns() {
        // The 24 px margin leaves room for the scrollbar. Columns are held to 2..10, so a 384 px
        // browser gives 360 / 30 = 12, capped to 10.
        return Math.max(2, Math.min(10, (browserWidth() - 24) / ITEM_SLOT_STEP));
    }

    private int itemRows() {
        // The space below the grid's start (62 px used above) is divided by the slot step, with at
        // least two rows. A 398 px list gives 336 / 30 = 11 rows.
        return Math.max(2, (listHeight() - 62) / ITEM_SLOT_STEP);
    }

    private int itemGridStartX() {
        int width = itemColumns() * ITEM_SLOT_STEP - 2;
        return browserX() + Math.max(6, (browserWidth() - width) / 2);
    }

    private int itemGridStartY() {
        return listY() + 52;
    }

    private int browserEntryCount() {
        return switch (itemBrowserMode) {
            case ITEMS -> filteredItems.size();
            case TAGS -> filteredItemTags.size();
            case FAVORITES -> filteredFavorites.size();
        };
    }

    private boolean browserEntryIsTag(int index) {
        // && binds tighter than ||, so this is true in TAGS mode, or in FAVORITES mode when that
        // favorite is a tag.
        return itemBrowserMode == FavoriteBrowserStore.Mode.TAGS
                || itemBrowserMode == FavoriteBrowserStore.Mode.FAVORITES
                        && filteredFavorites.get(index).isTag();
    }

    private ResourceLocation browserTagId(int index) {
        // Valid only when browserEntryIsTag(index) is true. In any other mode this reads the
        // favorites list.
        return itemBrowserMode == FavoriteBrowserStore.Mode.TAGS
                ? filteredItemTags.get(index)
                : filteredFavorites.get(index).tagId();
    }

    private ItemStack browserItemStack(int index) {
        // Valid only for item entries. In FAVORITES mode the entry must not be a tag.
        return itemBrowserMode == FavoriteBrowserStore.Mode.ITEMS
                ? filteredItems.get(index)
                : filteredFavorites.get(index).stack();
    }

    private boolean browserEntryFavorite(int index) {
        return browserEntryIsTag(index)
                ? FavoriteBrowserStore.isTagFavorite(browserTagId(index))
                : FavoriteBrowserStore.isItemFavorite(browserItemStack(index));
    }

    private void toggleBrowserFavorite(int index) {
        if (browserEntryIsTag(index)) {
            FavoriteBrowserStore.toggleTag(browserTagId(index));
        } else {
            FavoriteBrowserStore.toggleItem(browserItemStack(index));
        }
    }

    private int maxItemScroll() {
        // The last scroll position keeps a full page of slots filled. For example, 250 entries
        // with 10 x 11 slots gives 140.
        return Math.max(0, browserEntryCount() - itemColumns() * itemRows());
    }

    private int itemScrollbarX() {
        return browserX() + browserWidth() - SCROLLBAR_WIDTH - 3;
    }

    private int itemScrollbarHeight() {
        return Math.max(18, listY() + listHeight() - itemGridStartY() - 8);
    }

    private int itemScrollbarThumbHeight() {
        int visible = itemColumns() * itemRows();
        // Like the stats thumb, its length matches the visible share of entries, with an 18 px
        // minimum. It fills the whole rail when nothing scrolls.
        return maxItemScroll() == 0
                ? itemScrollbarHeight()
                : Math.max(18, itemScrollbarHeight() * visible / Math.max(1, browserEntryCount()));
    }

    private int itemScrollbarThumbY() {
        int travel = Math.max(0, itemScrollbarHeight() - itemScrollbarThumbHeight());
        return itemGridStartY() + (maxItemScroll() == 0
                ? 0 : Math.round((itemScroll / (float) maxItemScroll()) * travel));
    }

    private int previewContentX() {
        return previewX() + 8;
    }

    private int previewContentY() {
        return listY() + 24;
    }

    private int previewContentWidth() {
        // The drawing area is inset 8 px on each side within the preview panel and leaves room
        // below for the two hint lines. It is never smaller than 1 px, so the scissor and scale
        // math stay positive.
        return Math.max(1, previewWidth() - 16);
    }

    private int previewContentHeight() {
        return Math.max(1, listHeight() - 54);
    }

    private String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        // Counts characters, not pixels. With maxLength 10, "abcdefghijklm" becomes "abcdefg...",
        // and a limit below 3 leaves only "...".
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    private String trimToWidth(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String suffix = "...";
        int length = value.length();
        // Removes one character at a time until the text plus "..." fits the width measured by the
        // font. If nothing fits, only "..." is returned.
        while (length > 0 && font.width(value.substring(0, length) + suffix) > maxWidth) {
            length--;
        }
        return value.substring(0, length) + suffix;
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The test is half-open: the left and top edges count as inside, while the right and
        // bottom edges belong to the neighboring area.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}

/*
 * Builds a tabbed settings screen that edits a private copy of the live config and publishes it
 * only through the Save button. init lays out the panel, creates either sidebar tabs or
 * previous/next buttons, and stacks one widget per option of the current page into rows.
 * layoutOptionWidgets then shifts those widgets by the scroll amount and hides or disables them at
 * the viewport edges. Option widgets are registered for input but not as renderables, so
 * extractRenderState draws them itself inside a scissor clip before super draws the tabs and
 * footer buttons. Page changes and resizes rebuild every widget from the draft's current values.
 */
package com.melnevan.client;

import com.melnevan.MelneVan;
import com.melnevan.MelneVanConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Tabbed settings screen that edits a copy of the live config. Nothing reaches MelneVan.CONFIG
 * until Save; Cancel, Escape and any other close discard the draft. Option controls live in a
 * scrolled, clipped list drawn by hand, while tabs, navigation and footer buttons are ordinary
 * renderable widgets.
 */
public final class MelneVanConfigScreen extends Screen {
    private static final int GOLD = 0xFFD6AA55;
    private static final int TEXT = 0xFFF2EBDD;
    private static final int MUTED = 0xFFA89E91;
    private static final int PANEL = 0xE8141116;
    private static final int CARD = 0xC91E1A20;
    /**
     * Screen that both the save path and the cancel path return to.
     */
    private final Screen parent;
    /**
     * The copy is taken once, when the screen is constructed. Every option getter and setter reads
     * and writes this object, so edits survive page changes and resizes until the screen is left.
     */
    private final MelneVanConfig draft;
    private final List<ConfigPage> pages;
    /**
     * Index into pages. changePage keeps it in range, and init does not reset it, so a resize
     * stays on the same category.
     */
    private int pageIndex;
    /**
     * Layout values are recomputed on each init call from the screen size; the render and scroll
     * handlers read these fields instead of recomputing them.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelBottom;
    private int contentLeft;
    private int contentWidth;
    /**
     * rowsTop and rowsBottom bound the scrolled viewport and the scissor clip for option rows.
     */
    private int rowsTop;
    private int rowsBottom;
    /**
     * Number of pixels by which the stacked rows exceed the viewport; zero means everything fits
     * and scrolling is off.
     */
    private int maximumScroll;
    /**
     * Scroll position in pixels, kept within 0..maximumScroll; it is stored as a double and
     * rounded wherever rows are positioned.
     */
    private double scrollAmount;
    /**
     * Rows of the current page in top-to-bottom order. It starts empty, so layout before the first
     * init has nothing to move.
     */
    private List<OptionRow> optionRows = List.of();
    /**
     * True when the panel is at least 600 wide, which switches the layout to a left column of
     * category tabs.
     */
    private boolean sidebar;

    /**
     * The pages are built here, once. Their lambdas capture this screen's draft, while the widgets
     * themselves are created later, in init.
     */
    public MelneVanConfigScreen(final Screen parent) {
        super(Component.literal("Borrowed Echo Configuration"));
        this.parent = parent;
        this.draft = MelneVan.CONFIG.copy();
        this.pages = createPages();
    }

    /**
     * The screen framework calls this on open and after each resize, and rebuildWidgets calls it
     * on a page change. Each call recreates all widgets, keeps pageIndex and clamps the old scroll
     * to the new range.
     */
    @Override
    protected void init() {
        // Panel width is the screen width minus a 10 px margin on each side, held between 300 and
        // 690. Example: width 854 gives min(690, 834) = 690, centred at x 82. Width 400 gives 380.
        // Width 200 still gives 300, so panelLeft becomes -50.
        this.panelWidth = Math.min(690, Math.max(300, this.width - 20));
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = 12;
        this.panelBottom = this.height - 12;
        this.sidebar = this.panelWidth >= 600;
        // With the sidebar, contentLeft = panelLeft + 146 and contentWidth = panelWidth - 160, for
        // example 228 and 530 for a 690 panel at x 82. Without it, the content keeps 14 px of
        // padding on each side.
        final int sidebarWidth = this.sidebar ? 132 : 0;
        this.contentLeft = this.panelLeft + sidebarWidth + 14;
        this.contentWidth = this.panelWidth - sidebarWidth - 28;
        // Rows start lower without the sidebar, leaving room for the navigation buttons at
        // panelTop + 48 and the page title at panelTop + 76.
        this.rowsTop = this.sidebar ? 82 : 104;
        final ConfigPage page = this.pages.get(this.pageIndex);
        final int footerY = this.panelBottom - 31;
        // The footer buttons sit 31 px above the panel bottom and the rows stop 6 px above them.
        // The max keeps a viewport of at least 20 px on very short screens. Example: height 480
        // gives footerY 437 and rowsBottom 431.
        this.rowsBottom = Math.max(this.rowsTop + 20, footerY - 6);

        if (this.sidebar) {
            final int tabX = this.panelLeft + 10;
            final int tabY = this.panelTop + 49;

            for (int index = 0; index < this.pages.size(); index++) {
                // Copied into a final local so that each tab's lambda captures its own index
                // rather than the loop variable.
                final int tabIndex = index;
                // Each tab passes the difference between its own index and the current one, so
                // changePage lands exactly on that tab.
                final Button tab = Button.builder(
                        Component.literal(this.pages.get(index).shortTitle()),
                        button -> changePage(tabIndex - this.pageIndex)
                ).bounds(tabX, tabY + index * 25, 112, 21).build();
                // The current page's tab is disabled, which marks the active category.
                tab.active = index != this.pageIndex;
                this.addRenderableWidget(tab);
            }
        } else {
            // Each navigation button is half the content width less an 8 px gap, capped at 118.
            // Example: contentWidth 352 gives min(118, 172) = 118.
            final int navWidth = Math.min(118, (this.contentWidth - 8) / 2);
            final Button previous = Button.builder(
                    Component.literal("‹ Category"),
                    button -> changePage(-1)
            ).bounds(this.contentLeft, this.panelTop + 48, navWidth, 20).build();
            // Previous is disabled on the first page and Next on the last, matching the clamp in
            // changePage.
            previous.active = this.pageIndex > 0;
            this.addRenderableWidget(previous);

            final Button next = Button.builder(
                    Component.literal("Category ›"),
                    button -> changePage(1)
            ).bounds(this.contentLeft + this.contentWidth - navWidth, this.panelTop + 48, navWidth, 20).build();
            next.active = this.pageIndex + 1 < this.pages.size();
            this.addRenderableWidget(next);
        }

        // The rightmost 10 px of the content column are left for the scrollbar track drawn at
        // contentWidth - 6.
        final int listRight = this.contentLeft + this.contentWidth - 10;
        // Control width is a third of the usable width, held between 112 and 148. Example:
        // contentWidth 530 gives 148, which puts controls at listRight - 156. With contentLeft
        // 228, that leaves 348 px for description text.
        final int controlWidth = Math.min(148, Math.max(112, (this.contentWidth - 10) / 3));
        final int controlX = listRight - controlWidth - 8;
        final int textWidth = Math.max(70, controlX - this.contentLeft - 16);
        int offset = 0;
        final List<OptionRow> rows = new ArrayList<>();
        for (final ConfigOption option : page.options()) {
            // Descriptions are wrapped once, here. The number of lines sets the row height, and
            // the lines are kept in the row for drawing.
            final List<FormattedCharSequence> descriptionLines = this.font.split(option.description(), textWidth);
            // Row height is 28 px of label space plus 10 px per description line, at least 44. One
            // or two lines give 44; three lines give 58.
            final int height = Math.max(44, 28 + descriptionLines.size() * 10);
            // The factory reads the draft's current value, so a rebuilt widget shows edits made
            // before the rebuild. The y passed here is the unscrolled position, which
            // layoutOptionWidgets overwrites right after.
            final AbstractWidget widget = option.widgetFactory().create(
                    controlX,
                    this.rowsTop + offset + (height - 24) / 2,
                    controlWidth,
                    20
            );
            // addWidget registers the control for input and focus but not as a renderable, so
            // super.extractRenderState never draws it outside the clipped list.
            this.addWidget(widget);
            // offset is the row's top relative to rowsTop, before scrolling.
            rows.add(new OptionRow(option, widget, descriptionLines, offset, height));
            offset += height;
        }

        this.optionRows = List.copyOf(rows);
        // The scroll range is the total row height minus the viewport height, or zero when
        // everything fits. Example: rows totalling 400 px in a 349 px viewport give 51.
        this.maximumScroll = Math.max(0, offset - (this.rowsBottom - this.rowsTop));
        // Clamps a scroll value carried over from before a resize to the new range; changePage
        // zeroes it before rebuilding.
        this.scrollAmount = Math.max(0.0, Math.min(this.maximumScroll, this.scrollAmount));
        // Positions the widgets for the current scroll before the first frame, so input
        // hit-testing matches what is drawn.
        layoutOptionWidgets();

        // Footer buttons are half the usable width, held between 88 and 116, and right-aligned
        // with a 6 px gap. Example: contentWidth 530 gives two 116 px buttons, the first starting
        // at contentLeft + 292.
        final int buttonWidth = Math.min(116, Math.max(88, (this.contentWidth - 10) / 2));
        final int saveX = this.contentLeft + this.contentWidth - buttonWidth * 2 - 6;
        // Save is the only path that writes the draft back to the live config.
        this.addRenderableWidget(Button.builder(
                Component.literal("Save changes"),
                button -> saveAndClose()
        ).bounds(saveX, footerY, buttonWidth, 20).build());

        this.addRenderableWidget(Button.builder(
                CommonComponents.GUI_CANCEL,
                button -> closeWithoutSaving()
        ).bounds(saveX + buttonWidth + 6, footerY, buttonWidth, 20).build());
    }

    @Override
    public void extractBackground(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick
    ) {
        // The blur is drawn only while a world is loaded; otherwise the gradient alone covers
        // whatever lies behind.
        if (this.minecraft.level != null) {
            this.extractBlurredBackground(graphics);
        }

        graphics.fillGradient(
                0,
                0,
                this.width,
                this.height,
                0xEE10090D,
                0xF2070609
        );
    }

    @Override
    public void extractRenderState(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick
    ) {
        // Draw order matters: the panel and header go first, then the clipped option list, and
        // last super draws the tabs, navigation and footer buttons on top.
        final ConfigPage page = this.pages.get(this.pageIndex);
        graphics.fill(
                this.panelLeft,
                this.panelTop,
                this.panelLeft + this.panelWidth,
                this.panelBottom,
                PANEL
        );
        graphics.outline(
                this.panelLeft,
                this.panelTop,
                this.panelWidth,
                this.panelBottom - this.panelTop,
                0xFF4B3428
        );
        // A 3 px accent strip runs along the top edge of the panel.
        graphics.fill(
                this.panelLeft,
                this.panelTop,
                this.panelLeft + this.panelWidth,
                this.panelTop + 3,
                GOLD
        );

        graphics.text(
                this.font,
                Component.literal("BORROWED ECHO").withColor(0xFFF1D28B),
                this.panelLeft + 14,
                this.panelTop + 12,
                TEXT,
                true
        );
        graphics.text(
                this.font,
                Component.literal(this.sidebar ? "v1.0.2-1" : "v1.0.2-1  •  Voice Hotfix"),
                this.panelLeft + 14,
                this.panelTop + 26,
                MUTED,
                false
        );

        if (this.sidebar) {
            // The divider at panelLeft + 131 sits at the edge of the 132 px sidebar width used in
            // init.
            graphics.text(this.font, Component.literal("CATEGORIES"), this.panelLeft + 13, this.panelTop + 40, 0xFF84766A, false);
            graphics.fill(
                    this.panelLeft + 131,
                    this.panelTop + 43,
                    this.panelLeft + 132,
                    this.panelBottom - 40,
                    0xFF3C2D29
            );
        }

        // The title's y depends on the layout. With the sidebar it sits near the top of the
        // content column; without it, it goes below the navigation buttons at panelTop + 76, which
        // is 16 px above rowsTop 104.
        graphics.text(
                this.font,
                Component.literal(page.title()).withColor(0xFFFFE2A3),
                this.contentLeft + 5,
                this.sidebar ? this.panelTop + 18 : this.panelTop + 76,
                TEXT,
                true
        );

        // Only the sidebar layout draws the summary line.
        if (this.sidebar) {
            graphics.text(
                    this.font,
                    Component.literal(page.summary()),
                    this.contentLeft + 5,
                    this.panelTop + 35,
                    MUTED,
                    false
            );
        }

        // Running the layout every frame keeps widget positions, visibility, active state and
        // focus in step with scrollAmount before the widgets are drawn.
        layoutOptionWidgets();
        final int listRight = this.contentLeft + this.contentWidth - 10;
        // Rounded the same way as in layoutOptionWidgets, so each card and its control stay
        // aligned.
        final int scrollPixels = (int) Math.round(this.scrollAmount);
        // Clips drawing to the list viewport, stopping short of the scrollbar gap; rows that are
        // partly scrolled out are cut at its top and bottom edges.
        graphics.enableScissor(this.contentLeft, this.rowsTop, listRight, this.rowsBottom);

        for (int index = 0; index < this.optionRows.size(); index++) {
            final OptionRow row = this.optionRows.get(index);
            final int y = this.rowsTop + row.offset() - scrollPixels;
            // Skips rows wholly above or below the viewport. This test is the exact inverse of
            // rowVisible in layoutOptionWidgets.
            if (y >= this.rowsBottom || y + row.height() <= this.rowsTop) {
                continue;
            }

            // Cards alternate between two fills on even and odd indices.
            final int color = (index & 1) == 0 ? CARD : 0xB519161B;
            // The card stops 4 px short of the row height, leaving a gap between rows; a 2 px bar
            // marks the card's left edge.
            graphics.fill(this.contentLeft, y, listRight, y + row.height() - 4, color);
            graphics.fill(this.contentLeft, y, this.contentLeft + 2, y + row.height() - 4, 0xFF6B4430);
            // The label is drawn at y + 6 and the description lines from y + 20, 10 px apart,
            // which matches the 28 + 10-per-line height from init.
            graphics.text(this.font, row.option().label(), this.contentLeft + 8, y + 6, TEXT, false);
            for (int line = 0; line < row.descriptionLines().size(); line++) {
                graphics.text(
                        this.font,
                        row.descriptionLines().get(line),
                        this.contentLeft + 8,
                        y + 20 + line * 10,
                        MUTED,
                        false
                );
            }

            // The widget is drawn here, inside the scissor and after its card, rather than by
            // super, so controls are clipped along with their row.
            row.widget().extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        // The clip ends here, before the scrollbar and footer text are drawn.
        graphics.disableScissor();
        // The scrollbar is drawn only when the rows overflow the viewport.
        if (this.maximumScroll > 0) {
            final int trackX = this.contentLeft + this.contentWidth - 6;
            final int viewportHeight = this.rowsBottom - this.rowsTop;
            final int contentHeight = viewportHeight + this.maximumScroll;
            // Thumb length is the viewport height squared over the content height, at least 22 px.
            // Example: a 349 px viewport with maximumScroll 51 gives content 400, a 304 px thumb
            // and 45 px of travel. At full scroll the thumb top sits at rowsTop + 45.
            final int thumbHeight = Math.max(22, viewportHeight * viewportHeight / contentHeight);
            final int thumbTravel = viewportHeight - thumbHeight;
            // Division by maximumScroll is reached only inside this branch, where it is positive.
            final int thumbY = this.rowsTop + (int) Math.round(
                    this.scrollAmount / this.maximumScroll * thumbTravel
            );
            graphics.fill(trackX, this.rowsTop, trackX + 3, this.rowsBottom, 0xFF2D2529);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFFB78345);
        }

        // The save reminder appears only when contentWidth is at least 430, at the left end of the
        // footer row.
        if (this.contentWidth >= 430) {
            graphics.text(
                    this.font,
                    Component.literal("Changes apply after saving."),
                    this.contentLeft,
                    this.panelBottom - 27,
                    0xFF766D65,
                    false
            );
        }
        // Draws the renderables: the tabs or navigation buttons and the two footer buttons.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Escape and any other close the framework requests end up here and discard the draft.
        closeWithoutSaving();
    }

    @Override
    public boolean mouseScrolled(
            final double mouseX,
            final double mouseY,
            final double scrollX,
            final double scrollY
    ) {
        // The wheel is consumed only when the list can scroll and the pointer is over the content
        // column between rowsTop and rowsBottom; otherwise default handling runs.
        if (this.maximumScroll > 0
                && mouseX >= this.contentLeft
                && mouseX < this.contentLeft + this.contentWidth
                && mouseY >= this.rowsTop
                && mouseY < this.rowsBottom) {
            // Each unit of vertical scroll moves 30 px, and positive scrollY reduces scrollAmount.
            // Example: at 40 with maximumScroll 51, one unit up gives 10, and one unit down gives
            // min(51, 70) = 51.
            this.scrollAmount = Math.max(
                    0.0,
                    Math.min(this.maximumScroll, this.scrollAmount - scrollY * 30.0)
            );
            // The layout is rerun right away, so input arriving before the next frame hits the
            // moved widgets.
            layoutOptionWidgets();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Takes a relative step and clamps the result to a valid index, so the tabs' exact differences
     * and the navigation buttons' ±1 share one path.
     */
    private void changePage(final int amount) {
        this.pageIndex = Math.max(0, Math.min(this.pages.size() - 1, this.pageIndex + amount));
        // A new page starts at the top instead of inheriting the previous page's scroll.
        this.scrollAmount = 0.0;
        // rebuildWidgets clears every widget and reruns init, which recreates the tabs, option
        // widgets and footer buttons for the new page.
        this.rebuildWidgets();
    }

    /**
     * Moves every option widget to its scrolled y and sets two separate flags. visible holds while
     * any part of the row overlaps the viewport; active holds only while the whole control lies
     * inside it. A half-clipped control can therefore be seen but not used.
     */
    private void layoutOptionWidgets() {
        final int scrollPixels = (int) Math.round(this.scrollAmount);
        for (final OptionRow row : this.optionRows) {
            final int rowY = this.rowsTop + row.offset() - scrollPixels;
            // Same centring offset as in init, (height - 24) / 2, which is 10 px for a 44 px row.
            final int widgetY = rowY + (row.height() - 24) / 2;
            row.widget().setY(widgetY);
            final boolean rowVisible = rowY < this.rowsBottom && rowY + row.height() > this.rowsTop;
            final boolean controlFullyVisible = widgetY >= this.rowsTop
                    && widgetY + row.widget().getHeight() <= this.rowsBottom;
            row.widget().visible = rowVisible;
            row.widget().active = controlFullyVisible;
            // Clearing focus stops key input from going to a control that is no longer fully
            // inside the viewport.
            if (!controlFullyVisible && this.getFocused() == row.widget()) {
                this.setFocused(null);
            }
        }
    }

    /**
     * The draft is written through save before it is published. If save throws, MelneVan.CONFIG
     * keeps its old value and the screen stays open.
     */
    private void saveAndClose() {
        this.draft.save();
        // The draft object itself becomes the live config. This screen is left right after, and a
        // newly opened screen makes its own fresh copy.
        MelneVan.CONFIG = this.draft;
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * The draft is discarded simply by dropping it; nothing is written.
     */
    private void closeWithoutSaving() {
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * Each page lists its options in display order. Every option pairs a label and description
     * with a getter and setter over one draft field. The bounds passed to integerOption and
     * decimalOption are inclusive clamps, applied on each edit.
     */
    private List<ConfigPage> createPages() {
        return List.of(
                new ConfigPage(
                        "General",
                        "General",
                        "Core systems and who the Echo is allowed to target.",
                        List.of(
                                booleanOption(
                                        "Encounters enabled",
                                        "Master switch for entity encounters and their scheduling.",
                                        () -> this.draft.encountersEnabled,
                                        value -> this.draft.encountersEnabled = value
                                ),
                                booleanOption(
                                        "Environmental scares",
                                        "Allows distant sounds, false footsteps, cave events, and other ambience.",
                                        () -> this.draft.environmentalScaresEnabled,
                                        value -> this.draft.environmentalScaresEnabled = value
                                ),
                                booleanOption(
                                        "Capture voice",
                                        "Temporarily buffers voice-chat fragments so the Echo can borrow them.",
                                        () -> this.draft.captureVoice,
                                        value -> this.draft.captureVoice = value
                                ),
                                booleanOption(
                                        "Allow creative targets",
                                        "Lets players in Creative mode be selected for encounters.",
                                        () -> this.draft.allowCreativeModeTargets,
                                        value -> this.draft.allowCreativeModeTargets = value
                                ),
                                booleanOption(
                                        "Only for your eyes",
                                        "Makes each Echo private. Private hunts cannot activate the Crucifix rite.",
                                        () -> this.draft.onlyForYourEyes,
                                        value -> this.draft.onlyForYourEyes = value
                                )
                        )
                ),
                new ConfigPage(
                        "Timing",
                        "Timing",
                        "Control how frequently encounters and ambient scares are scheduled.",
                        List.of(
                                integerOption(
                                        "Minimum encounter minutes",
                                        "Shortest delay before another full encounter can be scheduled.",
                                        () -> this.draft.minimumEncounterMinutes,
                                        value -> this.draft.minimumEncounterMinutes = value,
                                        1,
                                        240
                                ),
                                integerOption(
                                        "Maximum encounter minutes",
                                        "Longest random delay used when scheduling a full encounter.",
                                        () -> this.draft.maximumEncounterMinutes,
                                        value -> this.draft.maximumEncounterMinutes = value,
                                        1,
                                        360
                                ),
                                integerOption(
                                        "Minimum scare minutes",
                                        "Shortest delay between environmental-only scares.",
                                        () -> this.draft.minimumEnvironmentalScareMinutes,
                                        value -> this.draft.minimumEnvironmentalScareMinutes = value,
                                        1,
                                        60
                                ),
                                integerOption(
                                        "Maximum scare minutes",
                                        "Longest random delay between environmental-only scares.",
                                        () -> this.draft.maximumEnvironmentalScareMinutes,
                                        value -> this.draft.maximumEnvironmentalScareMinutes = value,
                                        1,
                                        120
                                )
                        )
                ),
                new ConfigPage(
                        "Voice Recording",
                        "Recording",
                        "Tune what Simple Voice Chat may hold temporarily in memory.",
                        List.of(
                                integerOption(
                                        "Maximum clips per player",
                                        "Upper limit for recent fragments kept for each speaker.",
                                        () -> this.draft.maximumClipsPerPlayer,
                                        value -> this.draft.maximumClipsPerPlayer = value,
                                        2,
                                        40
                                ),
                                integerOption(
                                        "Minimum clip milliseconds",
                                        "Ignores captured fragments shorter than this duration.",
                                        () -> this.draft.minimumClipMilliseconds,
                                        value -> this.draft.minimumClipMilliseconds = value,
                                        180,
                                        2_500
                                ),
                                integerOption(
                                        "Maximum clip milliseconds",
                                        "Cuts captured fragments off at this duration.",
                                        () -> this.draft.maximumClipMilliseconds,
                                        value -> this.draft.maximumClipMilliseconds = value,
                                        180,
                                        12_000
                                ),
                                integerOption(
                                        "Phrase-ending silence",
                                        "Silence in milliseconds required to finish a captured phrase.",
                                        () -> this.draft.phraseEndingSilenceMilliseconds,
                                        value -> this.draft.phraseEndingSilenceMilliseconds = value,
                                        120,
                                        1_200
                                ),
                                integerOption(
                                        "Voice activity threshold",
                                        "Higher values require a louder signal before voice is recorded.",
                                        () -> this.draft.voiceActivityThreshold,
                                        value -> this.draft.voiceActivityThreshold = value,
                                        40,
                                        5_000
                                )
                        )
                ),
                new ConfigPage(
                        "Voice Playback",
                        "Playback",
                        "Control how stolen voices sound and how long they remain available.",
                        List.of(
                                booleanOption(
                                        "Distorted voice",
                                        "Applies the Echo's distortion effect to hostile playback.",
                                        () -> this.draft.distortedVoice,
                                        value -> this.draft.distortedVoice = value
                                ),
                                integerOption(
                                        "Distortion intensity",
                                        "Controls hostile voice distortion from 0 (clean) to 10 (maximum corruption).",
                                        () -> this.draft.voiceDistortionLevel,
                                        value -> this.draft.voiceDistortionLevel = value,
                                        0,
                                        10
                                ),
                                integerOption(
                                        "Minimum recording interval",
                                        "Minimum minutes the recorder waits after saving a valid spoken clip before it may save another.",
                                        () -> this.draft.minimumClipRecordingIntervalMinutes,
                                        value -> this.draft.minimumClipRecordingIntervalMinutes = value,
                                        1,
                                        60
                                ),
                                integerOption(
                                        "Maximum recording interval",
                                        "Maximum minutes in the random recording wait. Set both intervals to 5 for exactly five minutes between saved clips.",
                                        () -> this.draft.maximumClipRecordingIntervalMinutes,
                                        value -> this.draft.maximumClipRecordingIntervalMinutes = value,
                                        1,
                                        60
                                ),
                                decimalOption(
                                        "Playback distance",
                                        "Maximum distance in blocks from which a borrowed voice can be heard.",
                                        () -> this.draft.voicePlaybackDistance,
                                        value -> this.draft.voicePlaybackDistance = (float) value,
                                        8.0,
                                        80.0
                                ),
                                integerOption(
                                        "Clip retention minutes",
                                        "How long a usable captured fragment remains in memory.",
                                        () -> this.draft.voiceClipRetentionMinutes,
                                        value -> this.draft.voiceClipRetentionMinutes = value,
                                        15,
                                        180
                                ),
                                integerOption(
                                        "Inactive retention minutes",
                                        "Removes all data for a speaker after this much inactivity.",
                                        () -> this.draft.inactiveSpeakerRetentionMinutes,
                                        value -> this.draft.inactiveSpeakerRetentionMinutes = value,
                                        15,
                                        360
                                )
                        )
                ),
                new ConfigPage(
                        "Encounter Chances",
                        "Chances",
                        "Percent chances used when the scheduler chooses the next event.",
                        List.of(
                                integerOption(
                                        "Entity encounter percent",
                                        "Chance that a scheduled event spawns the Echo instead of ambience.",
                                        () -> this.draft.entityEncounterPercent,
                                        value -> this.draft.entityEncounterPercent = value,
                                        0,
                                        100
                                ),
                                integerOption(
                                        "Chase branch percent",
                                        "Chance that a watching encounter becomes a full revealed hunt.",
                                        () -> this.draft.chaseBranchPercent,
                                        value -> this.draft.chaseBranchPercent = value,
                                        0,
                                        100
                                ),
                                integerOption(
                                        "Mimic another player",
                                        "Chance to borrow someone else's appearance instead of yours.",
                                        () -> this.draft.mimicAnotherPlayerPercent,
                                        value -> this.draft.mimicAnotherPlayerPercent = value,
                                        0,
                                        100
                                ),
                                integerOption(
                                        "Sleep encounter percent",
                                        "Chance to stage the bedside encounter when a player enters a bed.",
                                        () -> this.draft.sleepEncounterPercent,
                                        value -> this.draft.sleepEncounterPercent = value,
                                        0,
                                        100
                                ),
                                integerOption(
                                        "Lore drop percent",
                                        "Chance an ending encounter drops a missing one of the ten records.",
                                        () -> this.draft.loreDropPercent,
                                        value -> this.draft.loreDropPercent = value,
                                        0,
                                        100
                                ),
                                integerOption(
                                        "Passive disguise percent",
                                        "Chance to appear as a harmless creature rather than a player.",
                                        () -> this.draft.passiveCreatureDisguisePercent,
                                        value -> this.draft.passiveCreatureDisguisePercent = value,
                                        0,
                                        100
                                )
                        )
                ),
                new ConfigPage(
                        "Ambush & World",
                        "World",
                        "Tune ambushes and how aggressively the Echo crosses terrain.",
                        List.of(
                                integerOption(
                                        "Behind ambush percent",
                                        "Chance an eligible event becomes a close ambush from behind.",
                                        () -> this.draft.behindAmbushPercent,
                                        value -> this.draft.behindAmbushPercent = value,
                                        0,
                                        100
                                ),
                                integerOption(
                                        "Broken-head ambush",
                                        "Chance the behind ambush snaps its head and rushes immediately.",
                                        () -> this.draft.brokenHeadAmbushPercent,
                                        value -> this.draft.brokenHeadAmbushPercent = value,
                                        0,
                                        100
                                ),
                                booleanOption(
                                        "Break blocks in path",
                                        "Allows hunts to remove solid blocks that trap the Echo.",
                                        () -> this.draft.breakBlocksInPath,
                                        value -> this.draft.breakBlocksInPath = value
                                ),
                                booleanOption(
                                        "Build and bridge",
                                        "Allows hunts to stop and place terrain pillars or crouched bridges when no path reaches the target.",
                                        () -> this.draft.buildUpward,
                                        value -> this.draft.buildUpward = value
                                ),
                                integerOption(
                                        "Navigation repath ticks",
                                        "Lower values update chase paths more often but cost more server time.",
                                        () -> this.draft.navigationRepathTicks,
                                        value -> this.draft.navigationRepathTicks = value,
                                        3,
                                        40
                                ),
                                integerOption(
                                        "Block break interval",
                                        "Ticks between attempts to clear obstructing blocks.",
                                        () -> this.draft.blockBreakIntervalTicks,
                                        value -> this.draft.blockBreakIntervalTicks = value,
                                        2,
                                        20
                                ),
                                integerOption(
                                        "Blocks broken per pass",
                                        "Maximum blocks removed during one path-clearing attempt.",
                                        () -> this.draft.maximumBlocksBrokenPerPass,
                                        value -> this.draft.maximumBlocksBrokenPerPass = value,
                                        1,
                                        24
                                )
                        )
                ),
                new ConfigPage(
                        "Accessibility",
                        "Accessibility",
                        "Adjust intense visual motion without changing encounter logic.",
                        List.of(
                                booleanOption(
                                        "Flashing visuals",
                                        "Enables rapid chase flashes and the bright first pulse of the holy animation.",
                                        () -> this.draft.flashingVisuals,
                                        value -> this.draft.flashingVisuals = value
                                ),
                                decimalOption(
                                        "Screen shake intensity",
                                        "Scales camera and death-screen motion from 0.0 to 2.0.",
                                        () -> this.draft.screenShakeIntensity,
                                        value -> this.draft.screenShakeIntensity = value,
                                        0.0,
                                        2.0
                                )
                        )
                )
        );
    }

    /**
     * The cycle button starts from the draft value each time the widget is built, and every toggle
     * writes straight into the draft. displayOnlyValue shows just the value text, since the row
     * draws the label separately.
     */
    private ConfigOption booleanOption(
            final String label,
            final String description,
            final BooleanSupplier getter,
            final Consumer<Boolean> setter
    ) {
        // This one Component serves both as the row label and as the button's own message.
        final Component component = Component.literal(label);
        return new ConfigOption(
                component,
                Component.literal(description),
                (x, y, width, height) -> CycleButton.onOffBuilder(getter.getAsBoolean())
                        .displayOnlyValue()
                        .create(x, y, width, height, component, (button, value) -> setter.accept(value))
        );
    }

    /**
     * Builds a text field whose every edit is parsed and clamped into minimum..maximum. Text that
     * is not an int, such as an empty box or a lone minus sign, is ignored, so the draft keeps the
     * last valid value. Clamping changes only the draft, not the text: typing 500 for a 1..240
     * option stores 240 while the box still reads 500, and the next rebuild shows 240.
     */
    private ConfigOption integerOption(
            final String label,
            final String description,
            final IntSupplier getter,
            final IntConsumer setter,
            final int minimum,
            final int maximum
    ) {
        final Component component = Component.literal(label);
        return new ConfigOption(
                component,
                Component.literal(description),
                (x, y, width, height) -> {
                    final EditBox field = new EditBox(this.font, x, y, width, height, component);
                    // Twelve characters fit any int with its sign. Longer digit runs overflow, and
                    // parseInt's exception is swallowed below.
                    field.setMaxLength(12);
                    // The initial text is set before the responder is attached, so filling it in
                    // cannot call the setter.
                    field.setValue(Integer.toString(getter.getAsInt()));
                    field.setResponder(text -> {
                        try {
                            final int value = Integer.parseInt(text);
                            setter.accept(Math.max(minimum, Math.min(maximum, value)));
                        } catch (NumberFormatException ignored) {
                        }
                    });
                    return field;
                }
        );
    }

    /**
     * Works like integerOption but parses doubles. Double.parseDouble accepts NaN and Infinity,
     * and isFinite rejects them before clamping, so they never reach the draft.
     */
    private ConfigOption decimalOption(
            final String label,
            final String description,
            final DoubleSupplier getter,
            final DoubleConsumer setter,
            final double minimum,
            final double maximum
    ) {
        final Component component = Component.literal(label);
        return new ConfigOption(
                component,
                Component.literal(description),
                (x, y, width, height) -> {
                    final EditBox field = new EditBox(this.font, x, y, width, height, component);
                    field.setMaxLength(12);
                    field.setValue(Double.toString(getter.getAsDouble()));
                    field.setResponder(text -> {
                        try {
                            final double value = Double.parseDouble(text);
                            if (Double.isFinite(value)) {
                                setter.accept(Math.max(minimum, Math.min(maximum, value)));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    });
                    return field;
                }
        );
    }

    /**
     * title is the page heading, shortTitle is the sidebar tab text, and summary is the line drawn
     * under the heading in the sidebar layout only.
     */
    private record ConfigPage(
            String title,
            String shortTitle,
            String summary,
            List<ConfigOption> options
    ) {
    }

    /**
     * Holds a factory rather than a widget because init builds fresh widgets on every call.
     */
    private record ConfigOption(
            Component label,
            Component description,
            WidgetFactory widgetFactory
    ) {
    }

    /**
     * One laid-out option: its widget, its wrapped description lines, and its unscrolled top
     * offset and height within the list.
     */
    private record OptionRow(
            ConfigOption option,
            AbstractWidget widget,
            List<FormattedCharSequence> descriptionLines,
            int offset,
            int height
    ) {
    }

    /**
     * Receives the control's bounds from init, which always passes a height of 20.
     */
    @FunctionalInterface
    private interface WidgetFactory {
        AbstractWidget create(int x, int y, int width, int height);
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

// The client: one window (1920x1080 at GUI scale 3, so screens are 640x360), the open screen, a font,
// the local player and client level (set by the host), the crosshair pick, and three rendered frames per tick (60 fps).
public class Minecraft {
    private static final double PICK_RANGE = 3.0D;
    private static final int FULL_BRIGHT = 15728880;
    private static final int FRAMES_PER_TICK = 3;
    private static Minecraft instance;

    public final Font font;
    public final Options options;
    @Nullable
    public HitResult hitResult;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;

    private final Window window;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private double mouseX;
    private double mouseY;
    @Nullable
    private GuiGraphics lastFrame;
    private boolean frameStale = true;
    private int screenTextFrom;
    private int screenItemFrom;

    private Minecraft() {
        this.font = new Font();
        this.options = new Options();
        this.window = new Window(1920, 1080, 3.0D);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, new ItemInHandRenderer(this), new EntityModelSet(), this.font);
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return this.window;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // A null screen just closes the open one here, where Minecraft opens the title screen when
        // there is no level, or the death screen for a dead player.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
        this.frameStale = true;
    }

    // One client tick: crosshair pick, the open screen's tick, ClientTickEvent.Post, then the frames until the next tick.
    public void tick() {
        this.pick();
        if (this.screen != null) {
            this.screen.tick();
        }
        // Only the Post event fires here; NeoForge also posts ClientTickEvent.Pre at the start of
        // each real client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        for (int i = 0; i < FRAMES_PER_TICK; i++) {
            this.renderFrame();
        }
    }

    /**
     * Only entities are picked here, each box grown by 0.3, and nothing leaves hitResult null.
     * Minecraft grows a box by the entity's pick radius, which is zero by default, also picks
     * blocks, and gives a miss result when nothing is hit.
     */
    private void pick() {
        Entity picked = null;
        if (this.player != null && this.level != null) {
            Vec3 eye = this.player.getEyePosition(1.0F);
            Vec3 end = eye.add(this.player.getViewVector(1.0F).scale(PICK_RANGE));
            double best = Double.MAX_VALUE;
            for (Entity entity : this.level.entitiesForRendering()) {
                if (entity == this.player || entity.isSpectator() || !entity.isPickable()) {
                    continue;
                }
                AABB box = entity.getBoundingBox().inflate(0.3D);
                double distance;
                if (box.contains(eye)) {
                    distance = 0.0D;
                } else {
                    Optional<Vec3> hit = box.clip(eye, end);
                    if (hit.isEmpty()) {
                        continue;
                    }
                    distance = eye.distanceToSqr(hit.get());
                }
                if (distance < best) {
                    best = distance;
                    picked = entity;
                }
            }
        }
        this.hitResult = picked == null ? null : new EntityHitResult(picked);
        this.entityRenderDispatcher.crosshairPickEntity = picked;
    }

    // World entities through their renderers, the HUD (RenderGuiEvent.Post), then the open screen.
    private void renderFrame() {
        GuiGraphics graphics = new GuiGraphics(this);
        this.entityRenderDispatcher.beginFrame();
        if (this.level != null) {
            PoseStack poseStack = new PoseStack();
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            Vec3 camera = this.player != null ? this.player.getEyePosition(1.0F) : Vec3.ZERO;
            for (Entity entity : this.level.entitiesForRendering()) {
                if (entity != this.player) {
                    // Each other entity is drawn at full brightness with no view culling, unlike
                    // Minecraft, which culls and takes each entity's light from the level.
                    this.entityRenderDispatcher.render(entity, entity.getX() - camera.x, entity.getY() - camera.y,
                            entity.getZ() - camera.z, entity.getYRot(), 1.0F, poseStack, buffers, FULL_BRIGHT);
                }
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        this.screenTextFrom = graphics.texts().size();
        this.screenItemFrom = graphics.items().size();
        if (this.screen != null) {
            this.screen.render(graphics, (int) this.mouseX, (int) this.mouseY, 1.0F);
        }
        this.lastFrame = graphics;
        this.frameStale = false;
    }

    // What the last frame drew (HUD and screen); empty before the first frame.
    public GuiGraphics lastFrame() {
        return this.lastFrame != null ? this.lastFrame : new GuiGraphics(this);
    }

    // Title, widgets with bounds, and what the screen drew in the latest frame (a frame is drawn first if input changed it).
    public String describeScreen() {
        if (this.screen == null) {
            return "No screen open";
        }
        if (this.frameStale || this.lastFrame == null) {
            this.renderFrame();
            if (this.screen == null) {
                return "No screen open";
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add("Screen \"" + this.screen.getTitle().getString() + "\" (" + this.screen.getClass().getSimpleName()
                + ", " + this.screen.width + "x" + this.screen.height + ")");
        for (GuiEventListener child : this.screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible) {
                lines.add("  " + (widget instanceof AbstractButton ? "button" : "widget") + " [" + widget.getMessage().getString() + "] at "
                        + widget.getX() + "," + widget.getY() + " size " + widget.getWidth() + "x" + widget.getHeight()
                        + (widget.active ? "" : " (inactive)"));
            }
        }
        List<GuiGraphics.Text> texts = this.lastFrame.texts();
        for (GuiGraphics.Text text : texts.subList(Math.min(this.screenTextFrom, texts.size()), texts.size())) {
            lines.add("  text " + text.x() + "," + text.y() + " \"" + text.text() + "\"");
        }
        List<GuiGraphics.Item> items = this.lastFrame.items();
        for (GuiGraphics.Item item : items.subList(Math.min(this.screenItemFrom, items.size()), items.size())) {
            lines.add("  item " + item.stack() + " at " + item.x() + "," + item.y());
        }
        for (String tooltip : this.lastFrame.tooltips()) {
            lines.add("  tooltip \"" + tooltip + "\"");
        }
        return String.join("\n", lines);
    }

    // Left click (press and release) at a GUI position in the open screen; true if the screen took the press.
    public boolean clickAt(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        if (this.screen == null) {
            return false;
        }
        boolean handled = this.screen.mouseClicked(x, y, 0);
        if (this.screen != null) {
            this.screen.mouseReleased(x, y, 0);
        }
        this.frameStale = true;
        return handled;
    }

    // Clicks the centre of the first visible widget whose label contains labelPart (ignoring case), else of the first such drawn text.
    public boolean pressButton(String labelPart) {
        if (this.screen == null) {
            return false;
        }
        String wanted = labelPart.toLowerCase(Locale.ROOT);
        for (GuiEventListener child : this.screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible
                    && widget.getMessage().getString().toLowerCase(Locale.ROOT).contains(wanted)) {
                return this.clickAt(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D);
            }
        }
        // A label the screen drew itself (no widget): click the middle of that text.
        if (this.frameStale || this.lastFrame == null) {
            this.renderFrame();
        }
        List<GuiGraphics.Text> texts = this.lastFrame.texts();
        for (GuiGraphics.Text text : texts.subList(Math.min(this.screenTextFrom, texts.size()), texts.size())) {
            if (this.screen != null && text.text().toLowerCase(Locale.ROOT).contains(wanted)) {
                this.clickAt(text.x() + this.font.width(text.text()) / 2.0D, text.y() + this.font.lineHeight / 2.0D);
                return true;
            }
        }
        return false;
    }

    // Left button pressed at (fromX, fromY), moved to (toX, toY), released there.
    public void dragAt(double fromX, double fromY, double toX, double toY) {
        this.mouseX = fromX;
        this.mouseY = fromY;
        if (this.screen == null) {
            return;
        }
        this.screen.mouseClicked(fromX, fromY, 0);
        this.mouseX = toX;
        this.mouseY = toY;
        if (this.screen != null) {
            this.screen.mouseDragged(toX, toY, 0, toX - fromX, toY - fromY);
        }
        if (this.screen != null) {
            this.screen.mouseReleased(toX, toY, 0);
        }
        this.frameStale = true;
    }

    // A key press and release: to the open screen, or else to the registered key mappings bound to that key.
    public void pressKey(int keyCode) {
        if (this.screen != null) {
            this.screen.keyPressed(keyCode, 0, 0);
        } else {
            List<KeyMapping> pressed = new ArrayList<>();
            for (KeyMapping mapping : this.options.keyMappings) {
                if (mapping.matches(keyCode, 0)) {
                    mapping.press();
                    pressed.add(mapping);
                }
            }
            pressed.forEach(KeyMapping::release);
        }
        this.frameStale = true;
    }
}

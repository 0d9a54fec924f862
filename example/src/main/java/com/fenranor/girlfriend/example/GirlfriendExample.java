// The example start of the girlfriend mod: it plays the game's part (mod loader, integrated server, one op player)
// on the Minecraft/NeoForge stand-in in stubs/, then reads one player action a line from standard input.
package com.fenranor.girlfriend.example;

import com.fenranor.girlfriend.GirlfriendMod;
import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * One game session: a server with its levels and the op player on it, plus the shared client whose
 * level mirrors the player's server level. Tests and main both drive it through run. Server-side
 * actions use the public server and player fields, and client-side ones use
 * Minecraft.getInstance(). connectClient must run again whenever the player's level changes or the
 * entities are rebuilt.
 */
public class GirlfriendExample {
    /**
     * Shared by every session in the JVM and guarded by start's lock. It is null until the first
     * start, which loads the mod into it; later starts reuse it, so registries, subscribers and
     * creative-tab listeners are set up once while each session still gets a new server.
     */
    private static IEventBus modBus;

    public final MinecraftServer server;
    public final ServerPlayer player;

    private GirlfriendExample(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /**
     * Prints the list of actions, then runs each line of standard input through run and prints
     * what it captured. Input ends at the end of the stream or at a line that reads quit after
     * trimming, so a quit with blanks around it also stops.
     */
    public static void main(String[] args) throws IOException {
        GirlfriendExample game = start();
        System.out.println("Girlfriend mod example. One action a line (see README.md): /girlfriend ..., give, hold, inventory, sneak, sprint, look, use,"
                + " attack, useitem, summon, tp, setblock, break, open, sleep, time, weather, dimension, creative, key, screen, hud, render, click, press,"
                + " drag, esc, tick, entities, reload, quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            game.run(line).forEach(System.out::println);
        }
    }

    // Loads the mod once per run, as NeoForge does, then makes a new world: the server, its levels and one op player.
    public static synchronized GirlfriendExample start() {
        // Order matters here. The vanilla bootstrap runs before anything touches the registries.
        // The mod and its scanned subscribers are put on the bus before any event is posted, so
        // they receive every registration event. Renderers and key mappings come last, after all
        // registries are filled.
        if (modBus == null) {
            Bootstrap.bootStrap();
            modBus = BusBuilder.builder().build();
            new GirlfriendMod(modBus);
            registerSubscribers(modBus);
            // One RegisterEvent per built-in registry, each carrying that registry's own key, so a
            // listener that filters by key sees its registry once.
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                modBus.post(new RegisterEvent(registry.key(), registry));
            }
            modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        }

        // Everything from here runs on every call. A new server means a new world, and since the
        // command dispatcher belongs to that server, commands are registered again on the game bus
        // for it.
        MinecraftServer server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, "Steve");
        // Level 4 is the highest permission level, so op-only commands and op buttons are
        // available; a test lowers it to 0 to play a non-op.
        player.setPermissionLevel(4);
        // Stands on top of column (0, 0), centred in the block at x and z 0.5, at the height of
        // the highest motion-blocking block that is not leaves.
        player.moveTo(0.5D, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5D, 0.0F, 0.0F);
        overworld.addFreshEntity(player);
        GirlfriendExample game = new GirlfriendExample(server, player);
        // The client is connected only after the player is in the level, so the client level built
        // from it includes the player.
        game.connectClient();
        return game;
    }

    // Registers every @EventBusSubscriber class of the mod on its bus, as the mod loader does when it scans the mod.
    private static void registerSubscribers(IEventBus modBus) {
        try {
            Path root = Path.of(GirlfriendMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("com/fenranor/girlfriend"))) {
                // Sorting the paths gives the same registration order on every run, whatever order
                // the file system lists them in.
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    // Turns a path under the root into a binary class name, for example
                    // com/fenranor/girlfriend/client/Foo.class into
                    // com.fenranor.girlfriend.client.Foo. A nested class file such as
                    // Foo$Bar.class keeps its dollar sign, which Class.forName accepts.
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    // Loaded with initialize set to false, so reading the annotation runs no
                    // static initializer. Only the classes that pass the filter are initialized,
                    // by the second forName.
                    EventBusSubscriber subscriber = Class.forName(name, false, GirlfriendMod.class.getClassLoader()).getAnnotation(EventBusSubscriber.class);
                    // Only subscribers whose value includes the client side are registered,
                    // because this program plays the client and the integrated server together.
                    // Subscribers for the dedicated server alone are skipped, and the bus
                    // attribute then picks the mod bus or the game bus.
                    if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(Class.forName(name));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            // The checked scanning failures are rethrown unchecked, so start stops at once instead
            // of running without the subscribers.
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
    }

    // Runs one player action and returns what the game printed meanwhile.
    public List<String> run(String line) {
        // Every print during the action goes to the buffer, whether it comes from this class or
        // from mod code, until the old stream is put back.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            act(line.trim());
        } catch (RuntimeException e) {
            // A failing action, such as a missing argument, a bad number or an entity that can't
            // be found, shows up as an Error line in the output instead of ending the session.
            // Throwables that are not RuntimeExceptions still propagate, after finally restores
            // System.out.
            System.out.println("Error: " + e);
        } finally {
            System.setOut(out);
        }
        // Split into lines without terminators: two printed lines give a list of two strings, and
        // an action that printed nothing gives an empty list.
        return buffer.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private void act(String line) {
        // Words are split on runs of whitespace, and the empty line becomes a single empty word
        // that does nothing. Arguments are read by position, with defaults only where the length
        // is checked first.
        String[] w = line.split("\\s+");
        ServerLevel level = player.serverLevel();
        Minecraft mc = Minecraft.getInstance();
        mc.level.sync();
        switch (w[0]) {
            case "" -> { }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            // summon TYPE [dx] [dz]: the offset from the player defaults to two blocks towards +x
            // and none along z.
            case "summon" -> summon(w[1], w.length > 2 ? Double.parseDouble(w[2]) : 2.0D, w.length > 3 ? Double.parseDouble(w[3]) : 0.0D);
            case "entities" -> listEntities();
            case "reload" -> reload();
            case "give" -> {
                // give ID [COUNT]: the count is 1 by default, and the id goes through item, so a
                // bare name also finds the mod's items.
                ItemStack stack = new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
                System.out.println("Gave " + stack);
                // Printed before the stack is handed to the inventory, so the message shows the
                // count as given.
                player.getInventory().add(stack);
            }
            // Sets the selected hotbar index directly, with no range check; later actions read the
            // held item from this slot.
            case "hold" -> player.getInventory().selected = Integer.parseInt(w[1]);
            case "inventory" -> {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    if (!player.getInventory().getItem(i).isEmpty()) {
                        System.out.println("slot " + i + (i == player.getInventory().selected ? " (held)" : "") + ": " + player.getInventory().getItem(i));
                    }
                }
            }
            case "sneak" -> player.setShiftKeyDown(w[1].equals("on"));
            case "sprint" -> player.setSprinting(w[1].equals("on"));
            // Aims the player's eyes at the middle of the target's height. Yaw is the x-z angle
            // minus 90 degrees: a target straight towards +z gives an atan2 of 90 and a yaw of 0,
            // and one towards -x gives 180 and 90. Pitch is negative for a target above the eyes,
            // so a target 1 block higher and 1 block away gives -45.
            case "look" -> {
                Entity target = entity(w[1]);
                double dx = target.getX() - player.getX();
                double dz = target.getZ() - player.getZ();
                double dy = target.getY(0.5D) - player.getEyeY();
                player.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
                player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
            }
            // Like a real right-click, the client copy of the entity (the one with the same id in
            // the client level) is used first, so client screens can open, and then the server
            // side runs. Without a client copy only the server side runs. If the server
            // interaction doesn't consume the action, the click falls through to using the held
            // item in the air.
            case "use" -> {
                Entity target = entity(w[1]);
                Entity copy = mc.level.getEntity(target.getId());
                if (copy != null) {
                    mc.player.interactOn(copy, InteractionHand.MAIN_HAND);
                }
                if (!player.interactOn(target, InteractionHand.MAIN_HAND).consumesAction()) {
                    useItem(mc);
                }
            }
            case "attack" -> player.attack(entity(w[1]));
            case "useitem" -> useItem(mc);
            case "tp" -> player.teleportTo(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            // setblock X Y Z BLOCK: pos reads the three coordinates after the action word, and the
            // block's default state is placed with neighbour updates.
            case "setblock" -> level.setBlockAndUpdate(pos(w, 1), BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[4])).defaultBlockState());
            case "break" -> player.gameMode.destroyBlock(pos(w, 1));
            // open X Y Z: uses the held item on the block there, as a right-click on a block does.
            case "open" -> player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, pos(w, 1));
            case "sleep" -> {
                // Takes the first home point of interest within 3 blocks of the player, occupied
                // or not. If none is found, or it is day, only a message is printed.
                BlockPos bed = level.getPoiManager().getInRange(type -> type.is(PoiTypes.HOME), player.blockPosition(), 3, PoiManager.Occupancy.ANY)
                        .map(PoiRecord::getPos).findFirst().orElse(null);
                if (bed == null || !level.isNight()) {
                    System.out.println(bed == null ? "No bed nearby" : "You can sleep only at night");
                } else {
                    player.startSleeping(bed);
                    System.out.println("Sleeping in the bed at " + bed.toShortString());
                }
            }
            case "time" -> {
                // Moves time forward to the next morning (1000) or night (13000), never back,
                // because floorMod keeps the step in 0..23999. For example, at day time 25000 and
                // night, floorMod(13000 - 25000, 24000) is 12000, so the time becomes 37000; at
                // exactly the target the step is 0. Any word other than night means morning.
                long target = w[1].equals("night") ? 13000L : 1000L;
                long time = level.getDayTime();
                level.setDayTime(time + Math.floorMod(target - time, 24000L));
            }
            // Only the word rain starts rain; any other word clears it.
            case "weather" -> level.setRaining(w[1].equals("rain"));
            case "dimension" -> {
                // dimension NAME [COMPANION]: nether and end are short for the vanilla ids, and
                // any other word is parsed as a dimension id, such as overworld. A name with no
                // level gives null here, and the next line then throws, which run reports as an
                // error.
                ServerLevel to = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[1].equals("nether") ? "the_nether" : w[1].equals("end") ? "the_end" : w[1])));
                // The companion is looked up before the player leaves, because entity searches the
                // player's current level.
                Entity companion = w.length > 2 ? entity(w[2]) : null;
                // Both land on top of column (0, 0) of the new level, the companion one block
                // further towards +x, and they share the y found there.
                double y = to.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0);
                player.teleportTo(to, 0.5D, y, 0.5D);
                if (companion != null) {
                    ServerPlayer.changeLevel(companion, to);
                    companion.teleportTo(1.5D, y, 0.5D);
                }
                // The player is now in another level, so the client is rebuilt on it.
                connectClient();
            }
            case "creative" -> {
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(
                        CreativeModeTabs.allTabs().stream().filter(tab -> tab.location().getPath().equals(w[1])).findFirst().orElseThrow());
                modBus.post(event);
                event.getEntries().forEach(System.out::println);
            }
            case "key" -> {
                // key NAME: the name is lowercased into a keyboard key id, for example H into
                // key.keyboard.h, and one tick follows so the client handles the press in its
                // tick.
                mc.pressKey(InputConstants.getKey("key.keyboard." + w[1].toLowerCase(Locale.ROOT)).getValue());
                tick(1);
            }
            case "screen" -> System.out.println(mc.describeScreen());
            case "hud" -> mc.lastFrame().drawnText().forEach(System.out::println);
            case "render" -> mc.getEntityRenderDispatcher().renderedLastFrame().forEach(System.out::println);
            case "click" -> mc.clickAt(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            // The button label is everything after the six characters of press and a space, so
            // labels with spaces, such as Natural Spawn, work; run has already trimmed the line.
            case "press" -> System.out.println(mc.pressButton(line.substring(6).trim()) ? "Pressed" : "No such button");
            case "drag" -> mc.dragAt(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "esc" -> {
                // Escape closes the client screen, and the server player's open menu is reset to
                // its own inventory menu, so a container opened on the server is closed as well.
                mc.pressKey(InputConstants.KEY_ESCAPE);
                player.containerMenu = player.inventoryMenu;
            }
            default -> {
                // Other lines that start with a slash run as commands from the player's command
                // source; the prefixed call takes the leading slash as it is.
                if (line.startsWith("/")) {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                } else {
                    System.out.println("Unknown action: " + w[0]);
                }
            }
        }
    }

    // Right-click with the held item in the air: its client side first, then the server's.
    private void useItem(Minecraft mc) {
        // The client half runs only when the client player holds an item; the server game mode is
        // called either way, with the server player's held stack.
        ItemStack held = mc.player.getMainHandItem();
        if (!held.isEmpty()) {
            held.getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        }
        player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    public void tick(int ticks) {
        Minecraft mc = Minecraft.getInstance();
        // Each tick runs the server first, then the client level, then the client, so the client
        // side of a tick follows the server's.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            mc.level.tick();
            mc.tick();
        }
    }

    // The client joins the player's level: a client level mirroring it, with the local player.
    private void connectClient() {
        Minecraft mc = Minecraft.getInstance();
        // The old client level, if any, stops receiving entity events from its server level before
        // it is replaced.
        if (mc.level != null) {
            mc.level.getSource().setEntityEventListener(null);
        }
        mc.setScreen(null);
        // The new client level is built on the player's current server level, with a factory that
        // makes the local player for the server player; mc.player is then taken from that level.
        mc.level = new ClientLevel(player.serverLevel(), clientLevel -> new LocalPlayer(clientLevel, player));
        mc.player = mc.level.getPlayer();
        mc.level.sync();
    }

    private Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        // Tries the id as given first. An unknown id yields air, and then the same path is tried
        // in the mod's namespace, so give heart_bloom finds girlfriend:heart_bloom. A name that is
        // air in both namespaces returns air.
        Item item = BuiltInRegistries.ITEM.get(key);
        return item != Items.AIR ? item : BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, key.getPath()));
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    // An entity by its id, or the nearest one of a type (e.g. girlfriend, zombie).
    public Entity entity(String idOrType) {
        // An all-digit argument is an entity id in the player's level; if no entity has that id,
        // requireNonNull throws with the No entity message.
        if (idOrType.matches("\\d+")) {
            return Objects.requireNonNull(player.serverLevel().getEntity(Integer.parseInt(idOrType)), "No entity #" + idOrType);
        }
        // Otherwise only the path of the type is compared, so girlfriend, girlfriend:girlfriend
        // and minecraft:girlfriend all pick the nearest entity whose type path is girlfriend, in
        // any namespace. The player himself is never picked.
        String path = ResourceLocation.parse(idOrType).getPath();
        return player.serverLevel().getAllEntities().stream()
                .filter(entity -> entity != player && EntityType.getKey(entity.getType()).getPath().equals(path))
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)))
                .orElseThrow(() -> new IllegalArgumentException("No " + idOrType + " in this dimension"));
    }

    private void summon(String type, double dx, double dz) {
        ResourceLocation id = ResourceLocation.parse(type);
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(id);
        // Unlike the item lookup, an unknown id here is detected as null, and the same path is
        // then tried in the mod's namespace.
        if (entityType == null) {
            entityType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, id.getPath()));
        }
        // Both a null type and a null from create end with the Unknown entity type message.
        Entity entity = entityType == null ? null : entityType.create(player.serverLevel());
        if (entity == null) {
            System.out.println("Unknown entity type: " + type);
            return;
        }
        // The offset is added to the player's exact position, and y is the top of the block column
        // containing the result. With the player at x 0.5, the default dx of 2 gives x 2.5 and
        // column 2; floor keeps negative coordinates right, so -0.5 falls in column -1.
        double x = player.getX() + dx;
        double z = player.getZ() + dz;
        entity.moveTo(x, player.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z)), z, 0.0F, 0.0F);
        player.serverLevel().addFreshEntity(entity);
        System.out.println("Summoned " + describe(entity));
    }

    // Saves every entity and the saved data, drops them, and loads them back, as when the world is closed and opened again.
    private void reload() {
        // Each level in turn writes and drops its saved data first, so that data is read back from
        // storage on next use. Then every entity but the player is written to a tag and removed.
        // All tags are collected before any entity is re-created, so the new ones are not saved
        // again.
        for (ServerLevel level : server.getAllLevels()) {
            level.getDataStorage().save();
            level.getDataStorage().unload();
            List<CompoundTag> saved = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                if (entity != player) {
                    CompoundTag tag = new CompoundTag();
                    entity.save(tag);
                    saved.add(tag);
                    level.removeEntity(entity);
                }
            }
            for (CompoundTag tag : saved) {
                // The type comes from the id the save wrote. A tag whose id names no entity type
                // is skipped, and that entity is gone after the reload.
                EntityType.byString(tag.getString("id")).map(type -> type.create(level)).ifPresent(entity -> {
                    entity.load(tag);
                    level.addFreshEntity(entity);
                });
            }
        }
        // The client level is rebuilt so it holds the re-created entities instead of the removed
        // ones.
        connectClient();
        System.out.println("World saved and loaded again");
    }

    private void listEntities() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Each line starts with the dimension id, such as minecraft:overworld.
                System.out.println(level.dimension().location() + " " + describe(entity));
            }
        }
    }

    private String describe(Entity entity) {
        // Builds one line that starts like #7 girlfriend:girlfriend 'NAME' at (2.5, 64.0, 0.5) and
        // adds health for living entities. Then come the companion's ownership, friendship, status
        // and following or staying, or the best friend's suspicion. Each occupied equipment slot
        // and the active effects follow.
        StringBuilder text = new StringBuilder(String.format("#%d %s '%s' at (%.1f, %.1f, %.1f)", entity.getId(), EntityType.getKey(entity.getType()),
                entity.getName().getString(), entity.getX(), entity.getY(), entity.getZ()));
        if (entity instanceof LivingEntity living) {
            text.append(String.format(" health %.1f", living.getHealth()));
        }
        if (entity instanceof GirlfriendEntity girl) {
            text.append(girl.isOwnedBy(player) ? " owned by " + player.getName().getString() : " unowned")
                    .append(", friendship ").append(girl.getFriendship()).append(" (").append(girl.getRelationshipStatus()).append(")")
                    .append(girl.isFollowing() ? ", following" : "").append(girl.isStaying() ? ", staying" : "");
        } else if (entity instanceof BestFriendEntity male) {
            text.append(", suspicion ").append(male.getSuspicion());
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Equipment is listed only for living entities other than the player, as the slot name
            // in lower case and its item.
            if (entity instanceof LivingEntity living && entity != player && !living.getItemBySlot(slot).isEmpty()) {
                text.append(", ").append(slot.name().toLowerCase(Locale.ROOT)).append(" ").append(living.getItemBySlot(slot).getItem());
            }
        }
        if (entity instanceof LivingEntity living && !living.getActiveEffects().isEmpty()) {
            text.append(", effects");
            for (MobEffectInstance effect : living.getActiveEffects()) {
                // Each effect is written as its registry path, amplifier and remaining duration in
                // ticks; an effect without a registry key throws here.
                text.append(" ").append(effect.getEffect().unwrapKey().orElseThrow().location().getPath())
                        .append(" ").append(effect.getAmplifier()).append(" ").append(effect.getDuration()).append("t");
            }
        }
        return text.toString();
    }
}

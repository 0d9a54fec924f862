// The example start of the girlfriend mod: it plays the game's part (mod loader, integrated server, one op player)
// on the Minecraft/NeoForge stand-in in stubs/, then reads one player action a line from standard input.
package com.fenranor.girlfriend.example;

import com.fenranor.girlfriend.GirlfriendMod;
import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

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
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class GirlfriendExample {
    private static IEventBus modBus;

    public final MinecraftServer server;
    public final ServerPlayer player;

    private GirlfriendExample(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public static void main(String[] args) throws IOException {
        GirlfriendExample game = start();
        System.out.println("Girlfriend mod example. One action a line: /girlfriend ..., summon <type> [dx dz], tick <n>, entities, quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            game.run(line).forEach(System.out::println);
        }
    }

    // Loads the mod once per run, as NeoForge does, then makes a new world: the server, its levels and one op player.
    public static synchronized GirlfriendExample start() {
        if (modBus == null) {
            Bootstrap.bootStrap();
            modBus = BusBuilder.builder().build();
            new GirlfriendMod(modBus);
            registerSubscribers(modBus);
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                modBus.post(new RegisterEvent(registry.key(), registry));
            }
            modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
        }

        MinecraftServer server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, "Steve");
        player.setPermissionLevel(4);
        player.moveTo(0.5D, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5D, 0.0F, 0.0F);
        overworld.addFreshEntity(player);
        return new GirlfriendExample(server, player);
    }

    // Registers every @EventBusSubscriber class of the mod on its bus, as the mod loader does when it scans the mod.
    private static void registerSubscribers(IEventBus modBus) {
        try {
            Path root = Path.of(GirlfriendMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("com/fenranor/girlfriend"))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    EventBusSubscriber subscriber = Class.forName(name, false, GirlfriendMod.class.getClassLoader()).getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(Class.forName(name));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
    }

    // Runs one player action and returns what the game printed meanwhile.
    public List<String> run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            act(line.trim());
        } catch (RuntimeException e) {
            System.out.println("Error: " + e);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private void act(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "summon" -> summon(words[1], words.length > 3 ? Double.parseDouble(words[2]) : 2.0D, words.length > 3 ? Double.parseDouble(words[3]) : 0.0D);
            case "entities" -> listEntities();
            default -> {
                if (line.startsWith("/")) {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                } else {
                    System.out.println("Unknown action: " + words[0]);
                }
            }
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    private void summon(String type, double dx, double dz) {
        ResourceLocation id = ResourceLocation.parse(type);
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(id);
        if (entityType == null) {
            entityType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, id.getPath()));
        }
        Entity entity = entityType == null ? null : entityType.create(player.serverLevel());
        if (entity == null) {
            System.out.println("Unknown entity type: " + type);
            return;
        }
        double x = player.getX() + dx;
        double z = player.getZ() + dz;
        entity.moveTo(x, player.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z)), z, 0.0F, 0.0F);
        player.serverLevel().addFreshEntity(entity);
        System.out.println("Summoned " + describe(entity));
    }

    private void listEntities() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                System.out.println(level.dimension().location() + " " + describe(entity));
            }
        }
    }

    private String describe(Entity entity) {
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
        return text.toString();
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import javax.annotation.Nullable;

// Who runs a command: an entity (null for the server console) and its permission level (0-4).
public class CommandSourceStack {
    @Nullable
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(@Nullable Entity entity, int permissionLevel) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        if (entity != null) {
            entity.sendSystemMessage(message);
        } else {
            // Console messages go to standard output in this stub, while the game's server writes
            // them to its log.
            System.out.println("[Server] " + message.getString());
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}

// Stand-in for Mojang's Brigadier written for the girlfriend mod.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>(), null, false);
        StringReader reader = parse.reader;
        if (reader.canRead()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.values().iterator().next();
            }
            String text = parse.parsedAny ? "Incorrect argument for command" : "Unknown or incomplete command, see below for error";
            throw new CommandSyntaxException(new LiteralMessage(text), input, reader.getCursor());
        }
        if (parse.command == null) {
            throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command, see below for error"),
                    input, reader.getCursor());
        }
        // Runs the single command the parse reached, passing it a plain argument map. Brigadier's
        // execute also follows redirects and forks and hands results to a consumer; this stub does
        // none of that.
        return parse.command.run(new CommandContext<>(source, input, parse.arguments, parse.command));
    }

    // Tries every visible relevant child of node at the reader's position and keeps the parse that got furthest.
    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, Object> arguments,
                                Command<S> command, boolean parsedAny) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"),
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, childArguments, child.getCommand(), true));
            } else {
                potentials.add(new Parse<>(reader, childArguments, child.getCommand(), true, Map.of()));
            }
        }
        if (potentials.isEmpty()) {
            return new Parse<>(original, arguments, command, parsedAny, errors);
        }
        Parse<S> best = potentials.get(0);
        for (Parse<S> potential : potentials) {
            if (potential.isBetterThan(best)) {
                best = potential;
            }
        }
        return best;
    }

    private record Parse<S>(StringReader reader, Map<String, Object> arguments, Command<S> command, boolean parsedAny,
                            Map<CommandNode<S>, CommandSyntaxException> errors) {
        boolean isBetterThan(Parse<S> other) {
            if (reader.canRead() != other.reader.canRead()) {
                return !reader.canRead();
            }
            return errors.isEmpty() && !other.errors.isEmpty();
        }
    }
}

package com.fenranor.girlfriend;

import com.fenranor.girlfriend.entity.GirlfriendEntity;
import com.fenranor.girlfriend.example.GirlfriendExample;

import java.util.List;

// A new world through the example's bootstrap, with shortcuts the tests share.
public final class TestWorld {
    public final GirlfriendExample game = GirlfriendExample.start();

    // Runs the actions one by one and returns everything they printed.
    public List<String> run(String... actions) {
        // Actions run in order and their output keeps that order; an action that prints nothing
        // adds no line.
        return java.util.Arrays.stream(actions).flatMap(action -> game.run(action).stream()).toList();
    }

    public String text(String... actions) {
        return String.join("\n", run(actions));
    }

    // A companion spawned by the op player with /girlfriend spawngirl, so she is his.
    public GirlfriendEntity spawnGirl() {
        game.run("/girlfriend spawngirl");
        return (GirlfriendEntity) game.entity("girlfriend");
    }

    // His companion, brought to Partner (friendship 100) directly.
    public GirlfriendEntity partner() {
        GirlfriendEntity girl = spawnGirl();
        // Friendship is set directly, skipping every step on the way to Partner.
        girl.setFriendship(100.0F);
        return girl;
    }
}

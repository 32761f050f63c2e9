/*
 * Registers handlers for String, CharSequence and Integer on o. Two of them go through an executor
 * that logs a marker before running each command. The test then publishes events before and after
 * a no-argument bus.a() call and compares the shared log.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.a.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class oTest {

    @Test
    public void holdsEventsUntilStartedThenDeliversByExactClassOnEachExecutor() {
        List<String> log = new ArrayList<>();
        Executor tagged = command -> {
            log.add("own executor:");
            command.run();
        };
        o bus = new o(Runnable::run);
        bus.a(String.class, event -> log.add("string " + event.b()));
        bus.a(CharSequence.class, tagged, event -> log.add("chars " + event.b()));
        bus.a(Integer.class, tagged, event -> log.add("int " + event.b()));

        bus.a(new a_2<>(String.class, "early"));
        // The event published before the no-argument call must leave the log empty.
        assertEquals(List.of(), log);

        bus.a();
        bus.a(new a_2<>(Integer.class, 7));
        bus.a(new a_2<CharSequence>(CharSequence.class, "late"));
        // Each "own executor:" entry directly precedes the handler it ran. "early" appears only
        // under the String handler, and "late" only under CharSequence.
        assertEquals(List.of("string early", "own executor:", "int 7", "own executor:", "chars late"), log);
    }
}

/*
 * Checks the plug-in's commands, item use, cooldown and timed health bonus end to end. Each test
 * builds a Server on a fresh plugins folder, feeds it console lines such as join, use, tick, quit
 * and die, then inspects each Player's chat lines, inventory, health and max health. Before any
 * test body runs, the new server enables the plug-in and Op (an operator) and Bob join. Helpers
 * reach players through Bukkit's static server, which the newest Server constructor sets. Game
 * time moves only on tick lines, one scheduler step each, and one test also waits on the wall
 * clock.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's console lines, as the start command does. */
class ExtraHealthPluginTest {
    /**
     * Expected chat lines as the stub Player records them, in plain text; ACTIVATED shows the
     * unedited config's bonus of 10 points for 60 seconds, which the tests below count as 1200
     * ticks.
     */
    static final String RECEIVED = "Has recibido un Corazón Extra.", GIVEN = "Has dado un Corazón Extra a Bob.",
            USAGE = "Uso: /axohealth give [jugador] | reload | resetcooldown [jugador]",
            DENIED = "No tienes permiso para usar este comando.", EXPIRED = "Tu vida extra ha terminado.",
            ACTIVATED = "¡Has ganado 10.0 puntos de vida extra durante 60 segundos!";

    /**
     * JUnit makes a new empty folder for each test, so the AxoHealth data folder and its saved
     * files start fresh every time.
     */
    @TempDir
    File plugins;
    Server server;

    @BeforeEach
    void start() throws Exception {
        // The constructor enables the plug-in at once, so config.yml and messages.yml are saved
        // before any test body runs.
        server = new Server(plugins);
        // Op joins with the op flag, which the stub treats as every permission, and Bob joins
        // without it; this join order gives the [Op, Bob] tab list.
        run("join Op op", "join Bob");
    }

    void run(String... lines) {
        // The printed result is dropped; a line naming a player who is not online throws from the
        // stub and fails the test.
        for (String line : lines) server.console(line);
    }

    Player player(String name) {
        // Goes through the static server, so after a rejoin it yields the new online Player; the
        // lookup ignores case.
        return Bukkit.getPlayer(name);
    }

    List<String> messages(String name) {
        // The stub's clone on rejoin shares this list, so lines from before a quit stay in it.
        return player(name).messages;
    }

    double maxHealth(String name) {
        return player(name).getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    void write(String file, String text) throws Exception {
        Files.writeString(new File(plugins, "AxoHealth/" + file).toPath(), text);
    }

    @Test
    void enableSavesFilesButKeepsEditedMessages() throws Exception {
        assertTrue(new File(plugins, "AxoHealth/config.yml").isFile());
        write("messages.yml", "item-received: Editado");
        // A second server on the same folder enables the plug-in again; the edited file must
        // survive that, and players have to join anew.
        server = new Server(plugins);
        run("join Op op", "Op /darobjeto");
        assertEquals(List.of("Editado"), messages("Op"));
    }

    @Test
    void darobjetoGivesTheNamedStarToAdminsOnly() {
        run("Op /darobjeto", "Bob /darobjeto");
        // The star carries the display name set in its item meta; Bob, without op, gets only the
        // refusal and no item.
        assertEquals("[1 NETHER_STAR \"Corazón Extra\"]", player("Op").getInventory().toString());
        assertEquals(List.of(RECEIVED), messages("Op"));
        assertEquals(List.of(DENIED), messages("Bob"));
        assertTrue(player("Bob").getInventory().isEmpty());
    }

    @Test
    void giveReachesTheTargetAndReportsBadInput() {
        // Lower-case bob still finds Bob, and giving to oneself yields only RECEIVED with no
        // GIVEN; the <red>x name comes back as literal text, not applied as markup; a bare
        // command, give without a target and an unknown subcommand each give USAGE.
        run("Op /axohealth give bob", "Op /axohealth give Op", "Op /axohealth give <red>x",
                "Op /axohealth", "Op /axohealth give", "Op /axohealth heal Bob");
        assertEquals(List.of(RECEIVED), messages("Bob"));
        assertEquals(List.of(GIVEN, RECEIVED, "Jugador no encontrado: <red>x", USAGE, USAGE, USAGE), messages("Op"));
    }

    @Test
    void reloadRereadsConfigAndMessages() throws Exception {
        write("config.yml", "extra-health-points: 4\neffect-duration-seconds: 9\n");
        write("messages.yml", "reload-success: Hecho\nextra-health-activated: <health> <duration>");
        run("Bob /axohealth reload", "Op /axohealth reload", "Op /darobjeto", "use Op");
        assertEquals(List.of(DENIED), messages("Bob"));
        // The reloaded messages.yml lacks item-received, so the darobjeto reply becomes the
        // not-found line while the item is still given; 24 is the base 20 plus 4.
        assertEquals(List.of("Hecho", "Mensaje no encontrado: item-received", "4.0 9"), messages("Op"));
        assertEquals(24, maxHealth("Op"));
    }

    @Test
    void resetCooldownLetsTheTargetUseTheItemAtOnce() {
        // The first reset finds no cooldown; two gives leave Bob two stars, so the use right after
        // the reset, in the same tick with the bonus still on, must succeed without the stub's
        // duplicate-modifier exception.
        run("Op /axohealth resetcooldown Bob", "Op /axohealth give Bob", "Op /axohealth give Bob", "use Bob",
                "Op /axohealth resetcooldown Bob", "use Bob");
        assertEquals(List.of("Bob no tiene tiempo de espera activo.", GIVEN, GIVEN,
                "Se ha reiniciado el tiempo de espera de Bob."), messages("Op"));
        assertEquals(List.of(RECEIVED, RECEIVED, ACTIVATED, "Tu tiempo de espera ha sido reiniciado.", ACTIVATED),
                messages("Bob"));
    }

    @Test
    void tabOffersSubcommandsThenOnlinePlayers() {
        // A trailing space makes an empty last argument, since the stub keeps trailing empties
        // when splitting tab lines; subcommands show even to Bob, and the B prefix does not filter
        // out Op.
        assertEquals("[give, reload, resetcooldown]", server.console("tab Bob /axohealth "));
        assertEquals("[Op, Bob]", server.console("tab Op /axohealth RESETCOOLDOWN B"));
        assertEquals("[]", server.console("tab Op /axohealth reload "));
        assertEquals("[]", server.console("tab Op /axohealth give Bob "));
    }

    @Test
    void usingTheItemRaisesMaxHealthHealsAndStartsTheCooldown() {
        // A bare star without the named item meta does nothing: no message and no bonus.
        player("Op").getInventory().add(new ItemStack(Material.NETHER_STAR));
        run("use Op");
        assertEquals(List.of(), messages("Op"));
        player("Op").getInventory().clear();
        player("Op").setHealth(14);
        // Two stars, so one is left after this use; health stays 14 at once, and the next tick
        // brings 14 + 10 = 24.
        run("Op /darobjeto", "Op /darobjeto", "use Op");
        assertEquals(14, player("Op").getHealth());
        // This second use falls inside the cooldown and is refused, so the second star stays.
        run("tick 1", "use Op");
        assertTrue(server.console("status Op").startsWith("Op: health 24.0/30.0, effects [PotionEffect[type=REGENERATION,"
                + " duration=100, amplifier=1,"), server.console("status Op"));
        assertEquals(1, player("Op").getInventory().size());
        assertEquals(ACTIVATED, messages("Op").get(2));
        // The pattern accepts anything from 290 to 299 seconds left rather than one fixed number.
        assertTrue(messages("Op").get(3).matches("Debes esperar 29\\d segundos para volver a usarlo."));
        // After a reset, a second use refreshes the bonus, and healing stops at the max.
        run("Op /axohealth resetcooldown Op", "use Op", "tick 1");
        // 30 and not 40, because the refresh replaces the 10-point bonus; health 24 + 10 stops at
        // the max of 30.
        assertEquals(30, maxHealth("Op"));
        assertEquals(30, player("Op").getHealth());
    }

    @Test
    void bonusExpiresOnTimeAndARefreshIsNotCutShort() {
        // The first use at tick 0 would end at 1200; the refresh at tick 600 moves the end to
        // 1800, and at tick 1799 the bonus still holds, so the old end at 1200 did nothing.
        run("Op /darobjeto", "Op /darobjeto", "use Op", "tick 600", "Op /axohealth resetcooldown Op", "use Op", "tick 1199");
        assertEquals(30, maxHealth("Op"));
        run("tick 1");
        // Health falls with the max, from 30 to 20.
        assertEquals(20, player("Op").getHealth());
        assertEquals(20, maxHealth("Op"));
        assertEquals(EXPIRED, messages("Op").get(messages("Op").size() - 1));
    }

    @Test
    void rejoinKeepsTheBonusForTheTimeLeftOrEndsItIfItRanOut() throws Exception {
        // Bob uses the star at tick 0 and rejoins; 1100 plus 100 ticks reaches 1200, the end of
        // the 60-second bonus, and only one expiry line follows RECEIVED and ACTIVATED.
        run("Op /axohealth give Bob", "use Bob", "quit Bob", "join Bob", "tick 1100");
        assertEquals(30, maxHealth("Bob"));
        run("tick 100");
        assertEquals(List.of(EXPIRED), messages("Bob").subList(2, messages("Bob").size()));
        assertEquals(20, maxHealth("Bob"));
        write("config.yml", "extra-health-points: 10\neffect-duration-seconds: 1\n");
        run("Op /axohealth reload", "Op /darobjeto", "use Op", "quit Op");
        // No tick runs while Op is away and only real time passes the 1-second bonus, so the join
        // alone must end it.
        Thread.sleep(1100);
        run("join Op");
        assertEquals(20, maxHealth("Op"));
        assertTrue(messages("Op").contains(EXPIRED));
    }

    @Test
    void deathRemovesTheBonusOnce() {
        // After a rejoin and a refresh, death still finds the task to cancel.
        run("Op /darobjeto", "Op /darobjeto", "use Op", "quit Op", "join Op", "tick 1", "Op /axohealth resetcooldown Op",
                "use Op", "tick 1199", "die Op");
        // Death comes at tick 1200, as the first use's end passes but one tick before the
        // refreshed end at 1201, and the stub respawns Op at the restored 20; the later 1200 ticks
        // pass both ends, yet only one expiry line appears.
        assertEquals(20, maxHealth("Op"));
        run("tick 1200");
        assertEquals(1, Collections.frequency(messages("Op"), EXPIRED));
    }
}

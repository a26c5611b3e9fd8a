/*
 * JUnit tests that drive the plug-in end to end through StandInServer and check only what gets
 * printed or written to disk. Before each test the plugins folder is wiped, System.out is
 * captured, and a fresh server loads and enables the plug-in. Console lines go through run, which
 * clears the capture first, so each returned string holds only that batch's output. Player chat
 * shows up prefixed "[to name]", and a "tab name" line lists who that viewer still sees, which is
 * how hiding is checked. restart disables the plug-in and loads a new instance over the same
 * files, which is how persistence is checked.
 */
package zenbeNix.SimpleConceal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

/** Each test starts the plug-in on the stand-in server with no plugins/ folder and types console lines. */
public class SimpleConcealTest {
    /**
     * Exact refusal text for a sender without permission; chat checks prefix it with "[to name] ",
     * while dave's checks compare it whole.
     */
    private static final String REFUSED = "[SimpleConceal] You do not have proper permission to use this command.";
    /**
     * Kept so restoreConsole can put the real stream back after start redirects it.
     */
    private final PrintStream console = System.out;
    /**
     * Also collects the server's log, because its handler prints each record's message to
     * System.out.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Leaves no config.yml or hiddenPlayers.txt from an earlier test, so every test begins as
        // a first start.
        delete(new File("plugins"));
        // Redirecting before the server is built lets firstStartCopiesConfigAndStopDisables find
        // the enable message in out.
        System.setOut(new PrintStream(out, true));
        server = new StandInServer();
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; for a missing path
     * listFiles gives null and delete just returns false.
     */
    private static void delete(File file) {
        File[] inside = file.listFiles();
        if(inside != null) for(File f: inside) delete(f);
        file.delete();
    }

    /**
     * Resetting first keeps output from setup or an earlier call out of the result.
     */
    private String run(String... lines) throws Exception {
        out.reset();
        for(String line: lines) server.run(line);
        return out.toString();
    }

    /**
     * onDisable runs on the old plug-in, then a fresh instance must rebuild its state from the
     * files under plugins/SimpleConceal.
     */
    private void restart() throws Exception {
        server.stop();
        server = new StandInServer();
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File("plugins/SimpleConceal/" + name).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs a command from dave, whom a permissions plug-in gave simpleconceal.allow alone (the stand-in has none). */
    private String runAsBasicPlayer(String command, String... args) {
        // A second plug-in instance on the same server and files, so dave's command reaches
        // onCommand directly, without the server's command matching.
        SimpleConceal plugin = new SimpleConceal();
        plugin.setup(server, new PluginDescriptionFile(SimpleConceal.class.getResourceAsStream("/plugin.yml")));
        plugin.onEnable();
        // dave is never joined or made op, so he is offline and isOp stays false; only
        // hasPermission is overridden.
        StandInServer.StandInPlayer dave = new StandInServer.StandInPlayer("dave") {
            public boolean hasPermission(String name) {
                return name.equals("simpleconceal.allow");
            }
        };
        // The return value is ignored, so no usage text is added to dave's messages.
        plugin.onCommand(dave, new Command(command) {}, command, args);
        // A final newline is appended, so a single message "x" comes back as "x\n".
        return String.join("\n", dave.messages) + "\n";
    }

    @Test
    public void firstStartCopiesConfigAndStopDisables() throws Exception {
        assertTrue(out.toString().contains("[SimpleConceal] Version 1.0 Is Enabled!"));
        assertEquals("version: '1.0'\n", read("config.yml"));
        out.reset();
        server.stop();
        assertTrue(out.toString().contains("[SimpleConceal] Version 1.0 Is Disabled!"));
    }

    @Test
    public void configWithOtherOrNoVersionIsKeptAsOldConfigAndReplaced() throws Exception {
        // Covers a different version and a missing version key; the second pass overwrites the 1.0
        // config that the first pass left behind.
        for(String old: new String[] {"version: '0.9'", "colour: red"}) {
            Files.write(new File("plugins/SimpleConceal/config.yml").toPath(), old.getBytes(StandardCharsets.UTF_8));
            restart();
            // The expected trailing newline, absent from what was written, shows the old file is
            // not copied byte for byte.
            assertEquals(old + "\n", read("oldconfig.yml"));
            assertEquals("version: '1.0'\n", read("config.yml"));
        }
    }

    @Test
    public void infoAndHelpAnswerPlayerInChatAndConsoleInLog() throws Exception {
        // alice is never made op, yet both info and help reach her.
        String chat = run("join alice", "sudo alice simpleconceal", "sudo alice simpleconceal help");
        assertTrue(chat.contains("[to alice]     Version: 1.0"));
        assertTrue(chat.contains("[to alice]     /visible <playername> - Set player visible."));
        // Console replies come through the log without a "[to ...]" prefix, and help quotes
        // command names without the leading slash.
        String log = run("simpleconceal", "simpleconceal help");
        assertTrue(log.contains("\n    Version: 1.0\n"));
        assertTrue(log.contains("\n    'visible <playername>' - Set player visible.\n"));
    }

    @Test
    public void hiddenListIsKeptInFileAndListedAfterRestart() throws Exception {
        assertTrue(run("simpleconceal list").contains("[SimpleConceal] Invisible Players: No Players Are Currently Invisible."));
        run("join alice", "op alice", "sudo alice invisible");
        assertEquals(Arrays.asList("alice"), Files.readAllLines(new File("plugins/SimpleConceal/hiddenPlayers.txt").toPath()));
        restart();
        // The first reply comes from the console right after restart, so alice, who is offline,
        // must have been read back from the file.
        String list = run("simpleconceal list", "join bob", "sudo bob simpleconceal list");
        assertEquals("[SimpleConceal] Invisible Players: alice\n", list);  // No colour codes, and bob, not op, gets no reply.
        assertTrue(server.player("bob").messages.isEmpty());
    }

    @Test
    public void hiddenPlayerStaysHiddenForLaterJoinsRejoinAndRestart() throws Exception {
        run("join alice", "op alice", "sudo alice invisible", "join bob");
        assertEquals("[tab bob] bob\n", run("tab bob"));
        // Only alice's own view is reset by her rejoin, so the next check depends on whether bob
        // still cannot see her.
        run("quit alice", "join alice");
        assertEquals("[tab bob] bob\n", run("tab bob"));
        restart();
        // bob joins first on the new server, so alice can be hidden from him only through the
        // handling of her own later join.
        assertEquals("[tab bob] bob\n", run("join bob", "join alice", "tab bob"));
    }

    @Test
    public void playerInvisibleHidesSelfOrNamedPlayerAndRefusesNonOp() throws Exception {
        run("join alice", "op alice", "join bob", "join carol");
        // carol is not op; the tab check that follows shows nobody was hidden.
        assertTrue(run("sudo carol invisible").contains("[to carol] " + REFUSED));
        assertEquals("[tab bob] alice, bob, carol\n", run("tab bob"));
        assertTrue(run("sudo alice invisible").contains("[to alice] [SimpleConceal] You are now invisible."));
        String told = run("sudo alice invisible bob");
        assertTrue(told.contains("[to bob] [SimpleConceal] You have been set invisible by \"alice\"."));
        assertTrue(told.contains("[to alice] [SimpleConceal] You have set \"bob\" invisible."));
        // carol was already online when alice and bob were hidden, so hiding also applies to
        // players who are already watching, not only to later joins.
        assertEquals("[tab carol] carol\n", run("tab carol"));
        // dave never joined, so the lookup finds nobody online by that name.
        assertTrue(run("sudo alice invisible dave").contains("[to alice] [SimpleConceal] Player \"dave\" could not be found."));
        // Permission simpleconceal.allow alone lets dave hide himself but not a named player.
        assertEquals("[SimpleConceal] You are now invisible.\n", runAsBasicPlayer("invisible"));
        assertEquals(REFUSED + "\n", runAsBasicPlayer("invisible", "bob"));
    }

    @Test
    public void consoleInvisibleHidesNamedPlayerOnly() throws Exception {
        run("join bob", "join carol");
        assertTrue(run("invisible bob").contains("[SimpleConceal] You have set \"bob\" invisible."));
        assertEquals("[tab carol] carol\n", run("tab carol"));
        assertTrue(run("invisible dave").contains("[SimpleConceal] Player \"dave\" could not be found."));
        // With no name given, the console cannot hide itself.
        assertTrue(run("invisible").contains("[SimpleConceal] That command can only be used by a player."));
    }

    @Test
    public void playerVisibleShowsOnlineOrTakesOneHiddenOfflineMatchOffList() throws Exception {
        run("join alice", "op alice", "join bob", "invisible bob", "join carol");
        assertTrue(run("sudo carol visible bob").contains("[to carol] " + REFUSED));
        assertTrue(run("sudo alice visible bob").contains("[to bob] [SimpleConceal] You have been set visible by \"alice\"."));
        assertEquals("[tab carol] alice, bob, carol\n", run("tab carol"));
        run("sudo alice invisible");
        assertTrue(run("sudo alice visible").contains("[to alice] [SimpleConceal] You are now visible."));
        assertEquals("[tab carol] alice, bob, carol\n", run("tab carol"));
        // Leaves Bobby and Robert hidden but offline, for the partial-name matching below.
        run("join Bobby", "join Robert", "invisible Bobby", "invisible Robert", "quit Bobby", "quit Robert");
        // "OB" matches both names when case is ignored, so the reply lists them and acts on
        // neither.
        assertTrue(run("sudo alice visible OB").contains("[to alice] [SimpleConceal] Bobby, Robert"));
        // "bby" matches only Bobby, so that one offline match is taken off the list.
        assertTrue(run("sudo alice visible bby").contains("[to alice] [SimpleConceal] \"Bobby\" was removed from the invisible list."));
        assertTrue(run("sudo alice visible zed").contains("[to alice] [SimpleConceal] No match"));
        assertEquals(REFUSED + "\n", runAsBasicPlayer("visible", "Robert"));
        assertEquals("[SimpleConceal] You are now visible.\n", runAsBasicPlayer("visible"));
        // Robert is still listed, so the refused call at dave's level removed nothing.
        assertTrue(run("simpleconceal list").contains("Invisible Players: Robert\n"));
    }

    @Test
    public void consoleVisibleMatchesHiddenOnlineThenOffline() throws Exception {
        run("join alice", "join alina", "join bob", "invisible alice", "invisible alina");
        // "ALI" matches two hidden online players, so nobody is shown yet, as the next tab check
        // confirms.
        assertTrue(run("visible ALI").contains("[SimpleConceal] alice, alina"));
        assertEquals("[tab bob] bob\n", run("tab bob"));
        // "lic" matches only alice, so she becomes visible to bob.
        assertTrue(run("visible lic").contains("[SimpleConceal] You have set \"alice\" visible."));
        assertEquals("[tab bob] alice, bob\n", run("tab bob"));
        run("join malin", "invisible malin", "quit malin", "quit alina");
        // Offline matches come with a "Matched Players:" prefix, unlike the bare list given for
        // online matches at "ALI".
        assertTrue(run("visible lin").contains("[SimpleConceal] Matched Players: alina, malin"));
        // "NA" matches alina but not malin, so only alina leaves the list.
        assertTrue(run("visible NA").contains("[SimpleConceal] \"alina\" was removed from the invisible list."));
        assertTrue(run("visible").contains("[SimpleConceal] That command can only be used by a player."));
        assertTrue(run("simpleconceal list").contains("Invisible Players: malin\n"));
    }

    @Test
    public void visibleAllShowsEveryoneAndEmptiesListButRefusesNonOp() throws Exception {
        // carol ends hidden and offline, alice hidden and online, so both kinds are on the list.
        run("join carol", "invisible carol", "quit carol", "join alice", "invisible alice", "join bob");
        // visAll and visibleALL reach the plug-in only because StandInServer matches labels
        // case-insensitively against command names in plugin.yml.
        assertTrue(run("sudo bob visAll").contains("[to bob] " + REFUSED));
        assertEquals("[tab bob] bob\n", run("tab bob"));
        assertTrue(run("visibleALL").contains("[SimpleConceal] All players are now visible."));
        assertEquals("[tab bob] alice, bob\n", run("tab bob"));
        // The empty list shows offline carol was cleared as well.
        assertTrue(run("simpleconceal list").contains("No Players Are Currently Invisible."));
    }
}

/*
 * Runs EAImporter.main in process with standard output and standard error captured, and checks
 * what a user sees for a good run, for wrong argument counts, for a model that cannot be opened,
 * for a repository that is a text file, and for the debug options. The Order annotations fix the
 * sequence of the runs. Expected text is built from Messages.localize, so it follows the localized
 * messages rather than fixed strings.
 */
package jp.co.evnolor.EAImport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs as a user does; the debug options come last, as the logger keeps them once set. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandLineTest {
    private static final String MODEL = "src/test/resources/model.asta";
    private static final String USAGE = "Usage: java EAImporter import.asta export.eap (option)\n";

    @Test
    @Order(1)
    void aGoodRunPrintsOnlyItsProgress() throws Exception {
        // The old file is removed first, so the size check below proves that this run wrote it.
        Files.deleteIfExists(Path.of("target/cli.eap"));
        // Progress goes to standard output one message per line, and standard error must stay
        // empty.
        assertEquals(List.of(texts("LAUNCH_EA", "OPEN_FILE", "STEP_1", "STEP_2", "STEP_3", "STEP_4", "STEP_5",
                "FINISHED"), ""), run(MODEL, "target/cli.eap"));
        assertTrue(Files.size(Path.of("target/cli.eap")) > 0);
    }

    @Test
    @Order(2)
    void anythingButTwoOrThreeArgumentsGetsTheUsage() {
        // Zero, one and four arguments each print only the usage, on standard error.
        assertEquals(List.of("", USAGE), run());
        assertEquals(List.of("", USAGE), run(MODEL));
        assertEquals(List.of("", USAGE), run(MODEL, "target/four.eap", "/d", "more"));
    }

    @Test
    @Order(3)
    void aModelThatCannotBeOpenedWritesNoRepository() {
        // Only the open error reaches standard output, and no repository file is left behind.
        assertEquals(List.of(texts("ERR_FAILED_OPEN_ASTA"), ""), run("target/missing.asta", "target/missing.eap"));
        assertFalse(Files.exists(Path.of("target/missing.eap")));
    }

    @Test
    @Order(4)
    void aRepositoryThatIsATextFileIsReportedAndLeftAlone() throws Exception {
        // A plain text file stands where the repository should be; after the run its content must
        // be unchanged.
        Path text = Files.writeString(Path.of("target/text.eap"), "not a repository\n");
        String printed = run(MODEL, "target/text.eap").get(0);
        // The run stops at the open error, before any step message is printed.
        assertTrue(printed.startsWith(texts("LAUNCH_EA", "OPEN_FILE", "ERR_FAILED_OPEN_EAP")), printed);
        assertFalse(printed.contains(texts("STEP_1")), printed);
        assertEquals("not a repository\n", Files.readString(text));
    }

    @Test
    @Order(5)
    void debugOptionsAddDebugLinesThenTraceLines() {
        // With /d the debug lines appear but the DiagramObject line does not; /d2 adds that line
        // as well.
        String debug = run(MODEL, "target/debug.eap", "/d").get(0);
        assertTrue(debug.contains("\nPackage:structure\n") && debug.contains("\nElement0:Account\n"), debug);
        assertFalse(debug.contains("\nDiagramObject: Object:engine\n"), debug);
        String trace = run(MODEL, "target/trace.eap", "/d2").get(0);
        assertTrue(trace.contains("\nPackage:structure\n") && trace.contains("\nDiagramObject: Object:engine\n"), trace);
    }

    /** The texts of the keys, a line each. */
    private static String texts(String... keys) {
        StringBuilder lines = new StringBuilder();
        for (String key : keys) {
            lines.append(Messages.localize(key)).append('\n');
        }
        return lines.toString();
    }

    /** What EAImporter.main prints on standard output and standard error. */
    private static List<String> run(String... args) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        // Index 0 collects standard output and index 1 collects standard error.
        List<ByteArrayOutputStream> printed = List.of(new ByteArrayOutputStream(), new ByteArrayOutputStream());
        // Autoflush is on, so everything printed is already in the buffer when it is read.
        System.setOut(new PrintStream(printed.get(0), true));
        System.setErr(new PrintStream(printed.get(1), true));
        try {
            EAImporter.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        List<String> texts = new ArrayList<>();
        // Platform line separators become "\n", so the expected texts match on every system.
        printed.forEach(stream -> texts.add(stream.toString().replace(System.lineSeparator(), "\n")));
        return texts;
    }
}

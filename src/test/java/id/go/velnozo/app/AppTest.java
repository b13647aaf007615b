/*
 * Runs App end to end in two ways. The first runs it in this JVM to check the argument messages it
 * prints. The second starts it as a child JVM against a file-based H2 database and the mocked
 * e-Faktur API on the fixed port. The child receives the database URL, user and password joined
 * with semicolons in DB_DJP1107PUT. The load test reuses MainImplTest's schema builder, JSON
 * builders and column reader.
 */
package id.go.velnozo.app;

import static id.go.velnozo.services.MainImplTest.NPWP;
import static id.go.velnozo.services.MainImplTest.faktur;
import static id.go.velnozo.services.MainImplTest.jawaban;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import id.go.velnozo.services.MainImplTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.Test;

public class AppTest {

    /**
     * This usage line is printed last after the failed checks.
     */
    private static final String USAGE = "argumen harus 3 : npwp, sptid, pageSize(min 100)";

    /**
     * Swaps System.out for a buffer and restores it in finally, so a throwing main cannot leave
     * later tests printing into the buffer.
     */
    private static List<String> printed(String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            App.main(args);
        } finally {
            System.setOut(stdout);
        }
        return out.toString().lines().toList();
    }

    // A load would end this JVM through System.exit, so these runs must stop at the checks.
    @Test
    void rejectsBadArgumentsWithoutLoading() {
        // All checks run and report together. Here "x" is not an integer SPT ID, pageSize is
        // missing, and "0123" has 4 characters, so three messages appear before the usage line.
        assertEquals(List.of("argumen SPT ID harus Integer", "argumen pageSize harus Integer minimal 100",
                "argumen npwp harus 15 atau 16", USAGE), printed("0123", "x"));
        // With no arguments, no NPWP message appears; only the SPT ID and pageSize messages do.
        assertEquals(List.of("argumen SPT ID harus Integer", "argumen pageSize harus Integer minimal 100", USAGE), printed());
        // "101" parses and "100" meets the minimum, so only the 4-character NPWP is reported.
        assertEquals(List.of("argumen npwp harus 15 atau 16", USAGE), printed("0123", "101", "100"));
    }

    private static List<String> load(String url) throws Exception {
        // MainImpl.main ends with System.exit, so App runs in a JVM of its own.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), App.class.getName(), NPWP, "101", "50");
        pb.environment().put("DB_DJP1107PUT", url + ";sa;sa");
        // Only stdout is captured for assertions; stderr goes to the test output.
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process app = pb.start();
        // Reads stdout to its end before waitFor, so the child cannot block on a full pipe while
        // the test waits.
        List<String> lines = new String(app.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        assertTrue(app.waitFor(60, TimeUnit.SECONDS));
        return lines;
    }

    @Test
    void loadsLampiran2FromTheCommandLine() throws Exception {
        // A file database under target lets both JVMs see the same data; deleting the old file
        // makes each run start from the schema.
        Path db = Path.of("target", "load-test").toAbsolutePath();
        Files.deleteIfExists(Path.of(db + ".mv.db"));
        String url = "jdbc:h2:" + db;
        try (Connection conn = DriverManager.getConnection(url, "sa", "sa")) {
            MainImplTest.createDatabase(conn);
            // Two replaced documents: the status update changes two rows.
            conn.createStatement().execute("INSERT INTO DOK_DIPERSAMAKAN (ID_DOK, NPWP_PEMUNGUT, NOMOR_DOK, ID_DOK_DIGANTI,"
                    + " MASA_PAJAK, TAHUN_PAJAK, FG_BATAL, JENIS_LAMP) VALUES (5, '" + NPWP + "', 'DOK-005', 3, 5, 2026, 0, '2')");
        }
        // Port 18089 is fixed, so the child process reaches this server through its configured API
        // address.
        MockWebServer api = MainImplTest.startApi();
        try {
            // A code-03 check that gets no answer is an error, not "no code-03 fakturs".
            api.enqueue(new MockResponse().setBody("Service Unavailable"));
            List<String> lines = load(url);
            // The last printed line is the final JSON result of the run.
            assertTrue(lines.get(lines.size() - 1).startsWith("{\"status\":\"error\",\"message\":\"Tahun 2026 masa 5 : "),
                    String.join("\n", lines));
            // Consumes the first run's request so that the next takeRequest calls see the second
            // run's requests in order.
            api.takeRequest();

            api.enqueue(jawaban("1", faktur(1001, "030-1", "03")));
            // One page of three fakturs: 1001 with code 03, 1003 with code 01 sharing its number
            // 030-1, and 1004 with code 01 under 010-4, which has no code-03 partner.
            api.enqueue(jawaban("1", faktur(1001, "030-1", "03"), faktur(1003, "030-1", "01"), faktur(1004, "010-4", "01")));
            lines = load(url);
            assertTrue(lines.get(lines.size() - 1).startsWith("{\"status\":\"finished\",\"message\":\"Proses Load Put 2 selesai\""),
                    String.join("\n", lines));
            api.takeRequest();
            // The child was started with pageSize 50, yet the API request carries pageSize=100.
            assertTrue(api.takeRequest().getPath().contains("pageSize=100"));
        } finally {
            api.shutdown();
        }
        try (Connection conn = DriverManager.getConnection(url, "sa", "sa")) {
            // IDs 1, 2, 3 and 5 come from DOK_DIPERSAMAKAN, and 1001 and 1003 come from the API;
            // 1004 is gone because no code-03 faktur has the number 010-4.
            assertEquals(List.of("1", "2", "3", "5", "1001", "1003"),
                    MainImplTest.column(conn, "select ID_FAKTUR from LAMP_PUT02 where ID_SPT=101 order by 1"));
        }
    }
}

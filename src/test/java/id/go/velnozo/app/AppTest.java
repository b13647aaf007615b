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

import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.Test;

public class AppTest {

    @Test
    void rejectsBadArgumentsWithoutLoading() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            App.main(new String[] {"0123", "x"});
        } finally {
            System.setOut(stdout);
        }
        assertEquals(List.of("argumen SPT ID harus Integer", "argumen pageSize harus Integer minimal 100",
                "argumen npwp harus 15 atau 16", "argumen harus 3 : npwp, sptid, pageSize(min 100)"),
                out.toString().lines().toList());
    }

    @Test
    void loadsLampiran2FromTheCommandLine() throws Exception {
        Path db = Path.of("target", "load-test").toAbsolutePath();
        Files.deleteIfExists(Path.of(db + ".mv.db"));
        String url = "jdbc:h2:" + db;
        try (Connection conn = DriverManager.getConnection(url, "sa", "sa")) {
            MainImplTest.createDatabase(conn);
        }
        MockWebServer api = MainImplTest.startApi();
        try {
            api.enqueue(jawaban("1", faktur(1001, "030-1", "03")));
            api.enqueue(jawaban("1", faktur(1001, "030-1", "03"), faktur(1003, "030-1", "01"), faktur(1004, "010-4", "01")));

            // MainImpl.main ends with System.exit, so App runs in a JVM of its own.
            ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), App.class.getName(), NPWP, "101", "50");
            pb.environment().put("DB_DJP1107PUT", url + ";sa;sa");
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            Process app = pb.start();
            List<String> lines = new String(app.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
            assertTrue(app.waitFor(60, TimeUnit.SECONDS));

            assertTrue(lines.get(lines.size() - 1).startsWith("{\"status\":\"finished\",\"message\":\"Proses Load Put 2 selesai\""),
                    String.join("\n", lines));
            api.takeRequest();
            assertTrue(api.takeRequest().getPath().contains("pageSize=100"));
        } finally {
            api.shutdown();
        }
        try (Connection conn = DriverManager.getConnection(url, "sa", "sa")) {
            assertEquals(List.of("1", "2", "3", "1001", "1003"),
                    MainImplTest.column(conn, "select ID_FAKTUR from LAMP_PUT02 where ID_SPT=101 order by 1"));
        }
    }
}

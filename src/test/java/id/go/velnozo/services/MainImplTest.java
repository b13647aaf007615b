/*
 * Tests MainImpl's steps one at a time against an in-memory H2 database rebuilt before each test
 * and a single MockWebServer shared by the class. The static helpers (server start, schema load,
 * JSON builders and the single-column reader) are also used by AppTest, so changing them or the
 * port affects both test classes. Each test queues canned answers in the order MainImpl makes its
 * requests, because MockWebServer replays its queue first in, first out. It then drains the
 * recorded requests to check them.
 */
package id.go.velnozo.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import id.go.velnozo.dbput.domain.Respon;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * MainImpl against H2 built from schema.sql and stubs/data.sql, and the e-Faktur API played by a
 * MockWebServer on the port that API_EFAKTUR names in the pom.
 */
public class MainImplTest {

    /**
     * Fifteen characters, so it passes App's length check; every built faktur uses it as the
     * buyer.
     */
    public static final String NPWP = "012345678901000";

    private static MockWebServer api;
    private Connection conn;
    private final MainImpl main = new MainImpl();

    public static MockWebServer startApi() throws Exception {
        MockWebServer server = new MockWebServer();
        // Both test classes bind this same port, so running them at the same time would make the
        // second start fail.
        server.start(InetAddress.getLoopbackAddress(), 18089);
        return server;
    }

    public static void createDatabase(Connection conn) throws Exception {
        try (Statement st = conn.createStatement()) {
            // Dropping everything first lets a reused or file-based database start from the schema
            // alone.
            st.execute("DROP ALL OBJECTS");
            st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            // A relative path, resolved against the working directory, so the tests expect to run
            // from the project root.
            st.execute("RUNSCRIPT FROM 'stubs/data.sql'");
        }
    }

    /**
     * Only the ID, number and transaction code vary; buyer, seller, date, amounts and period
     * 2026/5 are fixed.
     */
    public static String faktur(int idFaktur, String nomorFaktur, String kdJenisTransaksi) {
        return "{\"idFaktur\":" + idFaktur + ",\"npwpPembeli\":\"" + NPWP + "\",\"npwpPenjual\":\"098765432101000\","
                + "\"namaPenjual\":\"PT Uji\",\"nomorFaktur\":\"" + nomorFaktur + "\",\"tanggalFaktur\":\"2026-05-03\","
                + "\"jumlahDpp\":1000,\"jumlahPpn\":110,\"jumlahPpnbm\":0,\"masaPajak\":\"5\",\"tahunPajak\":\"2026\","
                + "\"kdJenisTransaksi\":\"" + kdJenisTransaksi + "\",\"statusFaktur\":\"0\"}";
    }

    /**
     * The message is always "Data faktur tidak ditemukan", whatever the status, which is why the
     * error test expects that text after its prefix; no fakturs gives "data":[].
     */
    public static MockResponse jawaban(String status, String... fakturs) {
        return new MockResponse().setBody("{\"status\":\"" + status + "\",\"message\":\"Data faktur tidak ditemukan\","
                + "\"data\":[" + String.join(",", fakturs) + "]}");
    }

    @BeforeAll
    static void startServer() throws Exception {
        api = startApi();
    }

    @AfterAll
    static void stopServer() throws Exception {
        api.shutdown();
    }

    @BeforeEach
    void openDatabase() throws Exception {
        // A named in-memory database that exists while this connection is open; closing it after
        // each test discards the data.
        conn = DriverManager.getConnection("jdbc:h2:mem:put", "sa", "sa");
        createDatabase(conn);
    }

    @AfterEach
    void closeDatabase() throws Exception {
        conn.close();
    }

    /**
     * Returns the first column of each row as strings, in query order, or an empty list when no
     * row matches.
     */
    public static List<String> column(Connection conn, String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    @Test
    void findSptClearsOnlyAnOpenSpt() throws Exception {
        // A row for SPT 102 shows that findSpt leaves data alone when the SPT is not open: the
        // count stays 1.
        conn.createStatement().execute("INSERT INTO LAMP_PUT02 (ID_SPT) VALUES (102)");

        Respon submitted = main.findSpt(NPWP, 102L);
        assertEquals("error", submitted.getStatus());
        assertEquals("SPT not found", submitted.getMessage());
        assertEquals(List.of("1"), column(conn, "select count(*) from LAMP_PUT02 where ID_SPT=102"));

        Respon open = main.findSpt(NPWP, 101L);
        assertEquals("running", open.getStatus());
        // Year 2026 and masa 5 are joined with no separator.
        assertEquals("Find Spt Tahun/masa 20265", open.getMessage());
        assertEquals(List.of("0"), column(conn, "select count(*) from LAMP_PUT02 where ID_SPT=101"));
    }

    @Test
    void insertFromDokDipersamakanCopiesThePeriodAndMarksTheReplaced() throws Exception {
        Respon res = main.insertFromDokDipersamakan(NPWP, 101L, "2026", "5");

        assertEquals("end", res.getStatus());
        // Each row reads "id number code status source": all three rows get code 03 and source 2,
        // while their statuses are 2, 0 and 1.
        assertEquals(List.of("1 DOK-001 03 2 2", "2 DOK-002 03 0 2", "3 DOK-003 03 1 2"),
                column(conn, "select ID_FAKTUR || ' ' || NOMOR_DOK || ' ' || KODE_JENIS_TRANSAKSI || ' ' || STATUS_FAKTUR"
                        + " || ' ' || SUMBER from LAMP_PUT02 where ID_SPT=101 and NOMOR_DOK is not null order by ID_FAKTUR"));
    }

    @Test
    void getPut2CekAsksForCode03() throws Exception {
        // Three answers for three calls: status "1" with data gives "ada", "0" gives "tidak", and
        // a non-JSON body gives "error".
        api.enqueue(jawaban("1", faktur(1001, "030-1", "03")));
        api.enqueue(jawaban("0"));
        api.enqueue(new MockResponse().setBody("Service Unavailable"));

        assertEquals("ada", main.getPut2Cek(NPWP, "2026", "5", 101L, "1", "100").getStatus());
        // The first request is inspected for path, query parameters and the apiKey header.
        RecordedRequest request = api.takeRequest();
        HttpUrl url = request.getRequestUrl();
        assertEquals("/api/faktur/" + NPWP, url.encodedPath());
        assertEquals("03", url.queryParameter("kdJnsTransaksi"));
        assertEquals("5", url.queryParameter("masa"));
        assertEquals("2026", url.queryParameter("tahun"));
        assertEquals("1", url.queryParameter("pageNum"));
        assertEquals("100", url.queryParameter("pageSize"));
        assertEquals("kunci-test", request.getHeader("apiKey"));

        assertEquals("tidak", main.getPut2Cek(NPWP, "2026", "5", 101L, "1", "100").getStatus());
        assertEquals("error", main.getPut2Cek(NPWP, "2026", "5", 101L, "1", "100").getStatus());
        // Drains the two remaining requests so the shared server's queue is empty for the next
        // test.
        api.takeRequest();
        api.takeRequest();
    }

    @Test
    void getPut2StoresPagesAndCleansFaktursWithoutCode03() throws Exception {
        // Pages of size 2: page 1 holds 1001 (code 03) and 1003 (code 01), both numbered 030-1;
        // page 2 holds 1004 under 010-4 and 1005 under 030-1.
        api.enqueue(jawaban("1", faktur(1001, "030-1", "03"), faktur(1003, "030-1", "01")));
        api.enqueue(jawaban("1", faktur(1004, "010-4", "01"), faktur(1005, "030-1", "01")));
        // Page 3 is an empty status "1" page, page 4 has status "0", and page 5 carries a
        // dd/mm/yyyy date.
        api.enqueue(jawaban("1"));
        api.enqueue(jawaban("0"));
        api.enqueue(jawaban("1", faktur(1006, "030-6", "03").replace("2026-05-03", "03/05/2026"), faktur(1007, "030-6", "03")));

        // A full page gives "true", meaning more pages follow.
        assertEquals("true", main.getPut2(NPWP, "2026", "5", 101L, "1", "2").getStatus());
        assertEquals(List.of("1001", "1003"), column(conn, "select ID_FAKTUR from LAMP_PUT02 where ID_FAKTUR > 1000 order by 1"));
        assertEquals("true", main.getPut2(NPWP, "2026", "5", 101L, "2", "2").getStatus());

        // The last full page is followed by an empty one, and the cleanup runs there. The old row
        // of SPT 101 in data.sql has no code-03 twin either, so it goes too.
        assertEquals("false", main.getPut2(NPWP, "2026", "5", 101L, "3", "2").getStatus());
        // After cleanup, 1005 stays because its number 030-1 matches code-03 faktur 1001, while
        // 1004 under 010-4 is removed.
        assertEquals(List.of("1001", "1003", "1005"), column(conn, "select ID_FAKTUR from LAMP_PUT02 where ID_SPT=101 order by 1"));

        // Status "0" becomes an error whose message is "Tahun <year> masa <masa> : " followed by
        // the API message.
        Respon error = main.getPut2(NPWP, "2026", "5", 101L, "4", "2");
        assertEquals("error", error.getStatus());
        assertEquals("Tahun 2026 masa 5 : Data faktur tidak ditemukan", error.getMessage());

        // A full page that can't be stored stops the paging.
        assertEquals("error", main.getPut2(NPWP, "2026", "5", 101L, "5", "2").getStatus());
        // Five requests were made, one per call, each carrying the page size of 2.
        for (int i = 0; i < 5; i++) {
            assertTrue(api.takeRequest().getPath().contains("pageSize=2"));
        }
    }
}

// Pengganti (stand-in) API e-Faktur untuk mesin tanpa server aslinya: server HTTP kecil di 127.0.0.1
// yang menjawab GET <url><npwp>?masa=&pageNum=&pageSize=&tahun=[&kdJnsTransaksi=] dari file data.
// Status "0" bila masa itu tidak punya faktur; page sesudah page terakhir berstatus "1" dengan data kosong.
// Jalankan: java -cp target/loadput2.jar stubs/EfakturApi.java stubs/fakturs.json 8089 <apiKey>
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import id.go.velnozo.dbput.domain.DetilLamp2;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EfakturApi {

    public static void main(String[] args) throws Exception {
        Gson gson = new Gson();
        DetilLamp2[] fakturs = gson.fromJson(Files.readString(Path.of(args[0])), DetilLamp2[].class);
        String apiKey = args[2];
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String npwp = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> param = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                param.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            Map<String, Object> jawaban = new LinkedHashMap<>();
            List<DetilLamp2> halaman = List.of();
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("apiKey"))) {
                jawaban.put("status", "0");
                jawaban.put("message", "apiKey tidak valid");
            } else {
                int masa = Integer.parseInt(param.get("masa"));
                int tahun = Integer.parseInt(param.get("tahun"));
                int pageNum = Integer.parseInt(param.get("pageNum"));
                int pageSize = Integer.parseInt(param.get("pageSize"));
                String kdJnsTransaksi = param.get("kdJnsTransaksi");
                List<DetilLamp2> fakturMasa = Arrays.stream(fakturs)
                        .filter(f -> npwp.equals(f.getNpwpPembeli())
                                && Integer.parseInt(f.getMasaPajak()) == masa
                                && Integer.parseInt(f.getTahunPajak()) == tahun
                                && (kdJnsTransaksi == null || kdJnsTransaksi.equals(f.getKdJenisTransaksi())))
                        .toList();
                halaman = fakturMasa.stream()
                        .skip((long) (pageNum - 1) * pageSize)
                        .limit(pageSize)
                        .toList();
                jawaban.put("status", fakturMasa.isEmpty() ? "0" : "1");
                jawaban.put("message", fakturMasa.isEmpty() ? "Data faktur tidak ditemukan" : "Sukses");
            }
            jawaban.put("data", halaman);
            byte[] body = gson.toJson(jawaban).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("e-Faktur stand-in di http://localhost:" + args[1] + "/");
    }
}

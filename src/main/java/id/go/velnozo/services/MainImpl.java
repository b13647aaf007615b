/*
 * Loads invoice rows for one SPT record into LAMP_PUT02 and reports progress as JSON lines on
 * standard output. main first calls findSpt, which reads the record's period and year and deletes
 * its existing LAMP_PUT02 rows. It then asks the HTTP API in API_EFAKTUR, through getPut2Cek,
 * whether any transaction-code 03 invoices exist, and copies matching DOK_DIPERSAMAKAN documents
 * in as code 03 rows. When the check returns "ada", it pages through the API with getPut2, which
 * passes each page to insertLamp2. Each database method opens its own connection from the
 * DB_DJP1107PUT variable, and main ends the JVM when it finishes.
 */
package id.go.velnozo.services;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.go.velnozo.dbput.domain.DetilLamp2;
import id.go.velnozo.dbput.domain.DokDipersamakan;
import id.go.velnozo.dbput.domain.Respon;
import id.go.velnozo.dbput.domain.ResponEfaktur;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;

public class MainImpl implements Main {

    /**
     * Finds the SPT only while it is neither deleted nor submitted, so a submitted SPT makes
     * findSpt report "SPT not found".
     */
    private static String SQL_SELECT_FINDSPT
            = "select MS_PAJAK, TH_PAJAK  from SPT_1107PUT where id=? and npwp=? and DELETED_AT is null and SUBMITTED_AT is null";

    /**
     * Fifteen placeholders, bound in insertLamp2 in the same column order; the spacing inside
     * VALUES only groups them in fives.
     */
    private static final String SQL_INSERT = "INSERT INTO LAMP_PUT02\n"
            + "(ID_SPT, ID_FAKTUR, NPWP_PEMUNGUT, NPWP_REKANAN, NAMA_REKANAN, NOMOR_FAKTUR, TANGGAL_FAKTUR, \n"
            + "ID_FAKTUR_DIGANTI, DPP, PPN, PPNBM, MASA_PAJAK, TAHUN_PAJAK, KODE_JENIS_TRANSAKSI, STATUS_FAKTUR)\n"
            + "VALUES(?,?,?,?,?,                ?,?,?,?,?,                ?,?,?,?,?)";

    /**
     * Clears every row of one SPT so that a rerun starts from an empty set rather than adding
     * duplicates.
     */
    private static final String SQL_DELETE = "DELETE LAMP_PUT02 WHERE ID_SPT=? ";
    private static final String SQL_CLEAN = "DELETE LAMP_PUT02 WHERE ID_SPT=? and nomor_faktur=? ";

    /**
     * Set difference: invoice numbers that appear with some other transaction code but never with
     * code 03 for the same SPT; each one returned is removed through SQL_CLEAN.
     */
    private static final String SQL_FIND_NOT_03
            = "select nomor_faktur from lamp_put02 where ID_SPT = ? and kode_jenis_transaksi<>'03'\n"
            + "minus select nomor_faktur from lamp_put02 where ID_SPT = ? and kode_jenis_transaksi='03'";

    /**
     * Same columns as SQL_INSERT plus CREATED_AT, SUMBER and NOMOR_DOK, giving eighteen
     * placeholders.
     */
    private static final String SQL_INSERT_FROMDOKDIPERSAMAKAN = "INSERT INTO LAMP_PUT02\n"
            + "(ID_SPT, ID_FAKTUR, NPWP_PEMUNGUT, NPWP_REKANAN, NAMA_REKANAN, NOMOR_FAKTUR, TANGGAL_FAKTUR, \n"
            + "ID_FAKTUR_DIGANTI, DPP, PPN, PPNBM, MASA_PAJAK, TAHUN_PAJAK, KODE_JENIS_TRANSAKSI, STATUS_FAKTUR, CREATED_AT, SUMBER, NOMOR_DOK)\n"
            + "VALUES(?,?,?,?,?,                ?,?,?,?,?,                ?,?,?,?,?,?,?,?)";

    /**
     * Marks with status 2 the rows whose ID_FAKTUR is a DOK_DIPERSAMAKAN document that another
     * document of the same NPWP, period and year names in ID_DOK_DIGANTI. The NPWP, period and
     * year are bound twice, once for each subquery, giving seven parameters.
     */
    private static final String SQL_UPDATE_PUT2 = " update LAMP_PUT02 set STATUS_FAKTUR=2  where id_spt=? and  ID_FAKTUR in (\n"
            + "  select  ID_DOK from DOK_DIPERSAMAKAN a where NPWP_PEMUNGUT=?  and MASA_PAJAK=? and TAHUN_PAJAK=? and\n"
            + "     exists (select 1 from  DOK_DIPERSAMAKAN b where NPWP_PEMUNGUT=?  and MASA_PAJAK=?  and TAHUN_PAJAK=?\n"
            + "     and b.ID_DOK_DIGANTI=a.id_dok))";

    /**
     * DB_DJP1107PUT holds "url;username;password"; any property other than "url" or "username"
     * returns the third part. If the variable is unset, getenv returns null and split throws
     * NullPointerException.
     */
    public String getPropertiesPut(String property) {
        String db = System.getenv("DB_DJP1107PUT");
        String[] arrOfStr = db.split(";");

        String value = "";
        if ("url".equals(property)) {
            value = arrOfStr[0];
        } else if ("username".equals(property)) {
            value = arrOfStr[1];
        } else {
            value = arrOfStr[2];
        }
        return value;
    }

    /**
     * API_EFAKTUR holds "url;appkey"; any property other than "url" returns the second part.
     */
    public String getEnvApi(String property) {
        String db = System.getenv("API_EFAKTUR");
        String[] arrOfStr = db.split(";");

        String value = "";
        if ("url".equals(property)) {
            value = arrOfStr[0];
        } else {
            value = arrOfStr[1];
        }
        return value;
    }

    @Override
    public Respon getPut2(String npwp, String thn, String ms, Long idSpt, String pageNum, String pageSize) {
        Respon res = new Respon();
        Respon resInsert = new Respon();

        ResponEfaktur entity = new ResponEfaktur();
        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = null;
        boolean isNext = false;

        // The NPWP is appended directly to the configured base URL, so that URL must end where the
        // NPWP path segment begins.
        urlBuilder = HttpUrl.parse(getEnvApi("url") + npwp).newBuilder();
        urlBuilder.addQueryParameter("masa", ms);
        urlBuilder.addQueryParameter("pageNum", pageNum);
        urlBuilder.addQueryParameter("pageSize", pageSize);
        urlBuilder.addQueryParameter("tahun", thn);
        String urlCek = urlBuilder.build().toString();

        Request request3 = null;
        request3 = new Request.Builder().url(urlCek).get().addHeader("apiKey", getEnvApi("appkey")).build();
        try {
            Gson gson = new Gson();
            Response response = client.newCall(request3).execute();
            String responseBody = response.body().string();
            entity = gson.fromJson(responseBody, ResponEfaktur.class);

            if ("1".equals(entity.getStatus())) {
                DetilLamp2[] arr = entity.getData();
                // A full page is taken to mean more data may follow. With pageSize 100, a page of
                // 100 rows gives "true", and a page of 37 rows gives "false". If the total is an
                // exact multiple of the page size, one more, empty, page is requested.
                if (arr.length == Integer.parseInt(pageSize)) {
                    isNext = true;
                    res.setStatus("true");
                } else {
                    isNext = false;
                    res.setStatus("false");
                }
                // isNext tells insertLamp2 whether this page is the last one, which is when it
                // runs the code 03 cleanup.
                resInsert = insertLamp2(arr, idSpt, isNext, pageNum, pageSize);
                // Only an insert error replaces the paging status; otherwise res keeps "true" or
                // "false" so the loop in main can decide.
                if ("error".equals(resInsert.getStatus())) {
                    res = resInsert;
                }
            } else if ("running".equals(resInsert.getStatus())) {
                res.setStatus("end");
                res.setMessage(resInsert.getMessage());
                res.setNpwp(resInsert.getNpwp());
                res.setIdSpt(resInsert.getIdSpt());
                res.setProcessed(resInsert.getProcessed());
                res.setTotalData(resInsert.getTotalData());
                res.setTimestamp(resInsert.getTimestamp());
            } else {
                res.setStatus("error");
                res.setMessage("Tahun " + thn + " masa " + ms + " : " + entity.getMessage());
                res.setNpwp(npwp);
                res.setIdSpt("0");
                res.setProcessed("0");
                res.setTotalData("0");
                res.setTimestamp(waktu());
            }

        } catch (IOException | JsonSyntaxException ex) {
            res.setStatus("error");
            res.setMessage("Tahun " + thn + " masa " + ms + " : " + ex.toString());
            res.setNpwp(npwp);
            res.setIdSpt("0");
            res.setProcessed("0");
            res.setTotalData("0");
            res.setTimestamp(waktu());

        }
        return res;
    }

    /**
     * A new SimpleDateFormat is built on each call because that class is not thread-safe to share.
     */
    public String waktu() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    public Respon insertLamp2(DetilLamp2[] arrLamp2, Long idSpt, boolean isNext, String pageNum, String pageSize) {
        Respon resInsert = new Respon();
        String npwp = null;
        Connection conn = null;

        try {
            // A failed connection is only logged here; conn stays null, and the resource setup
            // below then throws NullPointerException, which the final catch turns into an "error"
            // result.
            conn = DriverManager.getConnection(getPropertiesPut("url"),
                    getPropertiesPut("username"), getPropertiesPut("password"));
        } catch (SQLException ex) {
            Logger.getLogger(MainImpl.class.getName()).log(Level.SEVERE, null, "Error create connection insertLamp2  =" + idSpt + "=="+ex);
            System.out.println("Error create connection insertLamp2  =" + idSpt + "=="+ex);
        }

        // Opening the connection as a resource closes it, together with the three statements, on
        // every exit from the block.
        try (Connection connLamp2 = conn; PreparedStatement preparedStatement = conn.prepareStatement(SQL_INSERT);
                PreparedStatement preparedStatement2 = conn.prepareStatement(SQL_FIND_NOT_03);
                PreparedStatement preparedStatement3 = conn.prepareStatement(SQL_CLEAN);) {

            int rec = 0;
            for (int i = 0; i < arrLamp2.length; i++) {
                DetilLamp2 detilLamp2 = arrLamp2[i];
                npwp = detilLamp2.getNpwpPembeli();
                preparedStatement.setLong(1, idSpt);
                preparedStatement.setBigDecimal(2, detilLamp2.getIdFaktur());
                preparedStatement.setString(3, detilLamp2.getNpwpPembeli());
                preparedStatement.setString(4, detilLamp2.getNpwpPenjual());
                preparedStatement.setString(5, detilLamp2.getNamaPenjual());
                preparedStatement.setString(6, detilLamp2.getNomorFaktur());
                preparedStatement.setDate(7, java.sql.Date.valueOf(detilLamp2.getTanggalFaktur()));
                preparedStatement.setBigDecimal(8, detilLamp2.getIdFakturPenggant());
                preparedStatement.setBigDecimal(9, detilLamp2.getJumlahDpp());
                preparedStatement.setBigDecimal(10, detilLamp2.getJumlahPpn());
                preparedStatement.setBigDecimal(11, detilLamp2.getJumlahPpnbm());
                preparedStatement.setString(12, detilLamp2.getMasaPajak());
                preparedStatement.setString(13, detilLamp2.getTahunPajak());
                preparedStatement.setString(14, detilLamp2.getKdJenisTransaksi());
                preparedStatement.setString(15, detilLamp2.getStatusFaktur());
                int inserted = preparedStatement.executeUpdate();
                if (inserted == 1) { // cek bila 1
                    // Running count across pages. For pageNum 3, pageSize 100 and i 4: (4 + 1) +
                    // (3 - 1) * 100 = 205.
                    rec = (i + 1) + (Integer.parseInt(pageNum) - 1) * Integer.parseInt(pageSize);
                    resInsert.setMessage("Berhasil insert data, pageNum " + pageNum);
                    resInsert.setNpwp(detilLamp2.getNpwpPembeli());
                    resInsert.setIdSpt(idSpt.toString());
                    resInsert.setProcessed(String.valueOf(rec));
                    resInsert.setTotalData("");
                    resInsert.setTimestamp(waktu());
                    int x = (i + 1);
                    // "running" for every row except the final row of the final page, which gets
                    // "end".
                    if (arrLamp2.length != x) {
                        resInsert.setStatus("running");
                        System.out.println(new Gson().toJson(resInsert));
                    } else {
                        if (isNext) {
                            resInsert.setStatus("running");
                            System.out.println(new Gson().toJson(resInsert));
                        } else { //baca lampiran selesai di page i dan di ujung isNext 
                            resInsert.setStatus("end");
                            System.out.println(new Gson().toJson(resInsert));
                        }
                    }

                } else { // insert failed
                    // processed holds i, the number of rows inserted on this page before the one
                    // that failed; the loop goes on with the next row.
                    resInsert.setStatus("error");
                    resInsert.setMessage("insert  failed ");
                    resInsert.setNpwp(detilLamp2.getNpwpPembeli());
                    resInsert.setIdSpt(idSpt.toString());
                    resInsert.setProcessed(String.valueOf(i));
                    resInsert.setTotalData(String.valueOf(arrLamp2.length));
                    resInsert.setTimestamp(waktu());
                    System.out.println(new Gson().toJson(resInsert));
                }
            }
            // Runs only after the last page. Because it sits outside the row loop, it also runs
            // when that page is empty.
            if (!isNext) { //baca lampiran selesai di page terakhir, juga bila page itu kosong
                //hapus faktur yang tidak punya pasangan kode_jenis_transaksi 03
                preparedStatement2.setLong(1, idSpt);
                preparedStatement2.setLong(2, idSpt);
                ResultSet res03 = preparedStatement2.executeQuery();
                // isBeforeFirst is false when the query returned no rows, so there is nothing to
                // clean.
                if (!res03.isBeforeFirst()) {
                    System.out.println("");
                } else {
                    String noFak = null;
                    int j = 1;
                    while (res03.next()) {
                        noFak = res03.getString("NOMOR_FAKTUR");
                        preparedStatement3.setLong(1, idSpt);
                        preparedStatement3.setString(2, noFak);
                        // Each delete is caught on its own, so one failed invoice number is
                        // reported and the remaining numbers are still processed.
                        try {
                            preparedStatement3.executeUpdate();
                            resInsert.setStatus("cleaning");
                            resInsert.setMessage("Berhasil clean data, No Faktur  " + noFak);
                            resInsert.setNpwp(npwp);
                            resInsert.setIdSpt(idSpt.toString());
                            // j counts successful deletions only, starting at 1.
                            resInsert.setProcessed(String.valueOf(j));
                            resInsert.setTotalData("");
                            resInsert.setTimestamp(waktu());
                            j = j + 1;
                            System.out.println(new Gson().toJson(resInsert));
                        } catch (Exception ex3) {
                            resInsert.setStatus("error");
                            resInsert.setMessage("Gagal clean data, No Faktur " + noFak);
                            resInsert.setNpwp(npwp);
                            resInsert.setIdSpt(idSpt.toString());
                            // The failure line reports the page's insert count in rec, not the
                            // cleanup count.
                            resInsert.setProcessed(String.valueOf(rec));
                            resInsert.setTotalData("");
                            resInsert.setTimestamp(waktu());
                            System.out.println(new Gson().toJson(resInsert));
                        }
                    }
                }
            }
            preparedStatement.close();
            preparedStatement2.close();
            preparedStatement3.close();
            conn.close();
        } catch (SQLException e) {

            resInsert.setStatus("error");
            // The SQL state and message are kept; processed is reset to 0 and the total is set to
            // this page's row count.
            resInsert.setMessage(String.format("InsertLamp3 SQL State: %s\n%s ", e.getSQLState(), e.getMessage()));
            resInsert.setNpwp(npwp);
            resInsert.setIdSpt(idSpt.toString());
            resInsert.setProcessed("0");
            resInsert.setTotalData(String.valueOf(arrLamp2.length));
            resInsert.setTimestamp(waktu());

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(MainImpl.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("FindSpt 2 -->" + ex.toString());
            }
        } catch (Exception e) {
            resInsert.setStatus("error");
            resInsert.setMessage(" InsertLamp3 " + e.toString());
            resInsert.setNpwp(npwp);
            resInsert.setIdSpt(idSpt.toString());
            resInsert.setProcessed("0");
            resInsert.setTotalData(String.valueOf(arrLamp2.length));
            resInsert.setTimestamp(waktu());
        }
        return resInsert;
    }

    @Override
    public Respon findSpt(String npwp, Long idSpt) {
        long jmlCek = 0;
        long msPjk = 0, thPjk = 0;
        Respon res = new Respon();
        Connection conn = null;
        try {
            // As in insertLamp2, conn stays null on failure, and the NullPointerException that
            // follows is caught by the generic handler below.
            conn = DriverManager.getConnection(getPropertiesPut("url"),
                    getPropertiesPut("username"), getPropertiesPut("password"));
        } catch (SQLException ex) {
            Logger.getLogger(MainImpl.class.getName()).log(Level.SEVERE, null, "Error create connection FindSpt:2 =" + idSpt + "=="+ex);
            System.out.println("Error create connection FindSpt:2 =" + idSpt + "=="+ex);
        }

        try {
            PreparedStatement preparedStatement = conn.prepareStatement(SQL_SELECT_FINDSPT);
            PreparedStatement preparedDelStatement = conn.prepareStatement(SQL_DELETE);

            preparedStatement.setLong(1, idSpt);
            preparedStatement.setString(2, npwp);
            ResultSet resultSet = preparedStatement.executeQuery();
            // An empty result leaves status "error" and the count at 0; main then skips all
            // loading.
            if (!resultSet.isBeforeFirst()) {
                res.setStatus("error");
                res.setMessage("SPT not found");
                jmlCek = 0;
            } else {
                while (resultSet.next()) {
                    msPjk = resultSet.getLong("MS_PAJAK");
                    thPjk = resultSet.getLong("TH_PAJAK");
                    // Ends holding the row number of the last row read, so with one matching SPT
                    // jmlCek is 1.
                    jmlCek = resultSet.getRow();
                }
                // delete all record di LAMP_PUT02 with ID_SPT 
                preparedDelStatement.setLong(1, idSpt);
                // Old rows are removed only after the SPT is found, so a wrong id or NPWP leaves
                // existing data untouched.
                preparedDelStatement.executeUpdate();

                res.setStatus("running");
                // The year and period are joined as numbers with nothing between them; for year
                // 2023 and period 5 the message is "Find Spt Tahun/masa 20235".
                res.setMessage("Find Spt Tahun/masa " + thPjk + msPjk);
            }
            preparedStatement.close();
            preparedDelStatement.close();
            conn.close();
        } catch (SQLException e) {
            res.setStatus("error");
            res.setMessage(String.format("FindSpt SQL State: %s\n%s", e.getSQLState(), e.getMessage()));
            System.out.format("FindSpt SQL State: %s\n%s", e.getSQLState(), e.getMessage());
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(MainImpl.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("FindSpt 2 -->" + ex.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" FindSpt 1" + idSpt + " + idSpt  == " + e.toString());
            res.setStatus("error");
            res.setMessage(" FindSpt 1" + idSpt + " + idSpt  == " + e.toString());

        }
        // These fields are set on every path, success or error, after the try block.
        res.setNpwp(npwp);
        res.setIdSpt(idSpt.toString());
        res.setProcessed(String.valueOf(jmlCek));
        res.setTotalData(String.valueOf(jmlCek));
        res.setTimestamp(waktu());

        return res;
    }

    @Override
    public Respon main(String npwp, Long idSpt, String pageSize) {
        Respon res = new Respon();
        Respon resDoksama = new Respon();
        String msPjk = null, thPjk = null;
        res = findSpt(npwp, idSpt);
        int pageNum = 1;
        boolean isNextpage = true;
        if ("running".equals(res.getStatus())) {
            // The prefix "Find Spt Tahun/masa " is 20 characters long, so a four-digit year sits
            // at 20 to 24 and the period is everything after it. "...20235" gives year "2023" and
            // period "5". This depends on the year having exactly four digits.
            msPjk = res.getMessage().substring(24, res.getMessage().length());
            thPjk = res.getMessage().substring(20, 24);
            //cek kode jenis transaksi 03
            res = getPut2Cek(npwp, thPjk, msPjk, idSpt, String.valueOf(pageNum), pageSize);
            // Runs whatever the code 03 check returned. Its own progress is printed as it goes,
            // and its status is used only for the "finished" decision below.
            resDoksama = insertFromDokDipersamakan(npwp, idSpt, thPjk, msPjk);

            if ("ada".equals(res.getStatus())) { //jenis transaksi ada 03
                // pageNum starts at 1 and grows while getPut2 reports a full page. Any status
                // other than "true", including "error", stops the loop.
                while (isNextpage) {
                    res = getPut2(npwp, thPjk, msPjk, idSpt, String.valueOf(pageNum), pageSize);
                    if ("true".equals(res.getStatus())) {
                        pageNum++;
                    } else {
                        isNextpage = false;
                    }
                }
            } else if ("tidak".equals(res.getStatus())) { //tidak ada fak jenis transaksi 03
                res.setStatus("end");
                res.setMessage("Tidak ada data kode jenis transaksi 03");
                res.setNpwp(npwp);
                res.setIdSpt(idSpt.toString());
                res.setProcessed("0");
                res.setTotalData("0");
                res.setTimestamp(waktu());
            }
        }
        // The final "false" page status is not printed by itself; in that case the "finished" line
        // below may be printed instead.
        if (!"false".equals(res.getStatus())) {
            System.out.println(new Gson().toJson(res));
        }

        // The "finished" line appears only when the last page fetch returned "false" and the
        // DOK_DIPERSAMAKAN load did not end in "error". An error on any page leaves it out.
        if (res.getStatus().equals("false") && !"error".equals(resDoksama.getStatus())) {
            res.setStatus("finished");
            res.setMessage("Proses Load Put 2 selesai");
            res.setNpwp(npwp);
            res.setIdSpt(idSpt.toString());
            res.setProcessed("");
            res.setTotalData("");
            res.setTimestamp(waktu());

            System.out.println(new Gson().toJson(res));
        }
        // Exits with status 0 on every path, so the return below is never reached. The outcome can
        // only be told from the printed JSON.
        System.exit(0);
        return res;
    }

    //cek kode jenis transaksi 03
    @Override
    public Respon getPut2Cek(String npwp, String thn, String ms, Long idSpt, String pageNum, String pageSize) {
        Respon res = new Respon();

        ResponEfaktur entity = new ResponEfaktur();
        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = null;

        urlBuilder = HttpUrl.parse(getEnvApi("url") + npwp).newBuilder();
        urlBuilder.addQueryParameter("masa", ms);
        urlBuilder.addQueryParameter("pageNum", pageNum);
        urlBuilder.addQueryParameter("pageSize", pageSize);
        urlBuilder.addQueryParameter("tahun", thn);
        urlBuilder.addQueryParameter("kdJnsTransaksi", "03");

        String urlCek = urlBuilder.build().toString();

        Request request3 = null;
        request3 = new Request.Builder().url(urlCek).get().addHeader("apiKey", getEnvApi("appkey")).build();

        try {
            Gson gson = new Gson();
            Response response = client.newCall(request3).execute();
            String responseBody = response.body().string();

            entity = gson.fromJson(responseBody, ResponEfaktur.class);
            if ("1".equals(entity.getStatus())) {
                res.setStatus("ada");
            } else {
                res.setStatus("tidak");
            }
        } catch (IOException | JsonSyntaxException ex) {
            System.out.println("cek " + ex.toString());
            res.setStatus("error");
            res.setMessage("Tahun " + thn + " masa " + ms + " : " + ex.toString());
            res.setNpwp(npwp);
            res.setIdSpt("0");
            res.setProcessed("0");
            res.setTotalData("0");
            res.setTimestamp(waktu());

        }
        return res;
    }//getPut2Cek

    @Override
    public Respon insertFromDokDipersamakan(String npwp, Long idSpt, String thn, String ms) {
        Respon resDoksama = new Respon();
        Connection con = null;
        List<DokDipersamakan> dokSama = null;

        try {
            try {
                con = DriverManager.getConnection(getPropertiesPut("url"),
                        getPropertiesPut("username"), getPropertiesPut("password"));
            } catch (SQLException ex) {
                Logger.getLogger(MainImpl.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("insertFromDokDipersamakan" + ex.toString());
            }
            // Without a connection it reports "error", which suppresses main's "finished" line.
            if (con != null) {
                //1. Create QueryRunner
                QueryRunner run = new QueryRunner();
                //2. Create ResultSetHandler
                ResultSetHandler<List<DokDipersamakan>> h = new BeanListHandler<DokDipersamakan>(DokDipersamakan.class);
                //3. Use QueryRunner to execute Query
                try {
                    // The column aliases match the DokDipersamakan bean properties that
                    // BeanListHandler fills, including the alias spelled npwpPemunggut. fg_batal 1
                    // becomes status '1', and any other value becomes '0'.
                    dokSama = run.query(con, " select  ID_DOK idDok, NPWP_PEMUNGUT npwpPemunggut, NPWP_PENJUAL npwpPenjual, NAMA_PENJUAL namaPenjual, NOMOR_DOK nomorDok, TANGGAL_DOK tanggalDok, ID_DOK_DIGANTI idDokDiganti,\n"
                            + " DPP dpp, PPN ppn, PPNBM ppnbm, MASA_PAJAK masaPajak, TAHUN_PAJAK tahunPajak,  CREATED_AT createdAt, case when fg_batal=1 then '1' else '0'  end as statusFaktur  from DOK_DIPERSAMAKAN  where NPWP_PEMUNGUT=?"
                            + " and MASA_PAJAK=? and TAHUN_PAJAK=?  and JENIS_LAMP='2'", h, npwp, ms, thn);
                    PreparedStatement preparedStatement = con.prepareStatement(SQL_INSERT_FROMDOKDIPERSAMAKAN);
                    PreparedStatement preparedStatementUpd = con.prepareStatement(SQL_UPDATE_PUT2);
                    // With no documents nothing is inserted and the status stays null.
                    if (dokSama.size() > 0) {
                        for (int index = 0; index < dokSama.size(); index++) {
                            preparedStatement.setLong(1, idSpt);
                            preparedStatement.setString(2, dokSama.get(index).getIdDok());
                            preparedStatement.setString(3, dokSama.get(index).getNpwpPemunggut());
                            preparedStatement.setString(4, dokSama.get(index).getNpwpPenjual());
                            preparedStatement.setString(5, dokSama.get(index).getNamaPenjual());
                            // These rows carry no invoice number; the document number goes to
                            // NOMOR_DOK instead.
                            preparedStatement.setString(6, null);
                            preparedStatement.setDate(7, dokSama.get(index).getTanggalDok());
                            preparedStatement.setBigDecimal(8, dokSama.get(index).getIdDokDiganti());
                            preparedStatement.setBigDecimal(9, dokSama.get(index).getDpp());
                            preparedStatement.setBigDecimal(10, dokSama.get(index).getPpn());
                            preparedStatement.setBigDecimal(11, dokSama.get(index).getPpnbm());
                            preparedStatement.setString(12, dokSama.get(index).getMasaPajak());
                            preparedStatement.setString(13, dokSama.get(index).getTahunPajak());
                            // Each copied document is stored as transaction code 03, and SUMBER 2
                            // marks its source.
                            preparedStatement.setString(14, "03");
                            preparedStatement.setString(15, dokSama.get(index).getStatusFaktur());
                            preparedStatement.setTimestamp(16, dokSama.get(index).getCreatedAt());
                            preparedStatement.setInt(17, 2);
                            preparedStatement.setString(18, dokSama.get(index).getNomorDok());
                            int inserted = preparedStatement.executeUpdate();
                            if (inserted == 1) { // cek bila 1                    
                                // The status-2 update runs once, after the last document has been
                                // inserted.
                                if (index < dokSama.size() - 1) {
                                    resDoksama.setStatus("running");
                                } else {
                                    // update status
                                    preparedStatementUpd.setLong(1, idSpt);
                                    preparedStatementUpd.setString(2, npwp);
                                    preparedStatementUpd.setString(3, ms);
                                    preparedStatementUpd.setString(4, thn);
                                    preparedStatementUpd.setString(5, npwp);
                                    preparedStatementUpd.setString(6, ms);
                                    preparedStatementUpd.setString(7, thn);
                                    int updated = preparedStatementUpd.executeUpdate();
                                    // The status becomes "end" only when exactly one row was
                                    // updated; zero or several updated rows leave it at "running".
                                    if (updated == 1) {
                                        resDoksama.setStatus("end");
                                    }
                                }
                                resDoksama.setMessage("Berhasil insert data, dari DOK_DIPERSAMAKAN ");
                                resDoksama.setNpwp(npwp);
                                resDoksama.setIdSpt(idSpt.toString());
                                // index + 1 is the running count of inserted documents; with 3
                                // documents the lines report 1, 2 and 3 of 3.
                                resDoksama.setProcessed(String.valueOf(index + 1));
                                resDoksama.setTotalData(String.valueOf(dokSama.size()));
                                resDoksama.setTimestamp(waktu());
                                System.out.println(new Gson().toJson(resDoksama));
                            }
                        }
                    }
                    preparedStatement.close();
                    preparedStatementUpd.close();
                    con.close();
                } catch (SQLException ex) {
                    resDoksama.setStatus("error");
                    resDoksama.setMessage("insertFromDokDipersamakan  SQLException " + ex.toString());
                    Logger.getLogger(MainImpl.class.getName()).log(Level.SEVERE, null, ex);
                    System.out.println("insertFromDokDipersamakan  SQLException " + ex.toString());
                }

            } else {
                System.out.println("Failed to make connection! : insertFromDokDipersamakan");
                resDoksama.setStatus("error");
            }
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException sqlException) {
                System.out.println("Close insertFromDokDipersamakan =" + sqlException.toString());
            }
        }
        return resDoksama;
    }
}

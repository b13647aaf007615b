/*
 * Holds one faktur record as Gson fills it straight from the e-Faktur API's JSON, so the class has
 * only getters and no setters or constructor logic; the API stub filters these records by buyer
 * NPWP, period and transaction code.
 */
package id.go.velnozo.dbput.domain;

import java.math.BigDecimal;

/**
 * Satu faktur dari jawaban API e-Faktur, dibaca oleh Gson; nama field adalah key JSON.
 */
public class DetilLamp2 {

    private BigDecimal idFaktur;
    private BigDecimal idFakturPenggant;
    private String npwpPembeli;
    private String npwpPenjual;
    private String namaPenjual;
    private String nomorFaktur;
    /** yyyy-mm-dd */
    private String tanggalFaktur;
    /**
     * Amounts are BigDecimal, so JSON numbers such as 1000 and 110 arrive without floating-point
     * rounding.
     */
    private BigDecimal jumlahDpp;
    private BigDecimal jumlahPpn;
    private BigDecimal jumlahPpnbm;
    /**
     * Period and year are text even though they hold numbers; the stub reads them with
     * Integer.parseInt, so a non-numeric value there would throw.
     */
    private String masaPajak;
    private String tahunPajak;
    /**
     * Compared as text, so "03" and "3" are different codes.
     */
    private String kdJenisTransaksi;
    private String statusFaktur;

    public BigDecimal getIdFaktur() {
        return idFaktur;
    }

    public BigDecimal getIdFakturPenggant() {
        return idFakturPenggant;
    }

    public String getNpwpPembeli() {
        return npwpPembeli;
    }

    public String getNpwpPenjual() {
        return npwpPenjual;
    }

    public String getNamaPenjual() {
        return namaPenjual;
    }

    public String getNomorFaktur() {
        return nomorFaktur;
    }

    public String getTanggalFaktur() {
        return tanggalFaktur;
    }

    public BigDecimal getJumlahDpp() {
        return jumlahDpp;
    }

    public BigDecimal getJumlahPpn() {
        return jumlahPpn;
    }

    public BigDecimal getJumlahPpnbm() {
        return jumlahPpnbm;
    }

    public String getMasaPajak() {
        return masaPajak;
    }

    public String getTahunPajak() {
        return tahunPajak;
    }

    public String getKdJenisTransaksi() {
        return kdJenisTransaksi;
    }

    public String getStatusFaktur() {
        return statusFaktur;
    }
}

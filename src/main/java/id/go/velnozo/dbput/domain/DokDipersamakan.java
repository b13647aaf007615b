/*
 * Carries one DOK_DIPERSAMAKAN row as a plain JavaBean: a bean-mapping result handler creates it
 * and fills each property through its setter from a query column alias with the same name. Every
 * field has exactly one getter and one setter and no other logic. This means renaming a property
 * also requires changing the matching alias in the query, or that value stays null.
 */
package id.go.velnozo.dbput.domain;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Satu baris DOK_DIPERSAMAKAN, diisi BeanListHandler dari alias kolom query di
 * insertFromDokDipersamakan (npwpPemunggut ditulis demikian).
 */
public class DokDipersamakan {

    /**
     * Text, while idDokDiganti is numeric, so matching one document against another needs a type
     * conversion.
     */
    private String idDok;
    private String npwpPemunggut;
    private String npwpPenjual;
    private String namaPenjual;
    private String nomorDok;
    /**
     * JDBC date types are used so that date and timestamp columns map onto these fields without
     * conversion.
     */
    private Date tanggalDok;
    /**
     * Numeric reference to another document's ID; in AppTest, DOK-005 carries 3 here.
     */
    private BigDecimal idDokDiganti;
    private BigDecimal dpp;
    private BigDecimal ppn;
    private BigDecimal ppnbm;
    private String masaPajak;
    private String tahunPajak;
    private Timestamp createdAt;
    /**
     * Kept as text; the test rows end up in LAMP_PUT02 with the values 0, 1 or 2.
     */
    private String statusFaktur;

    public String getIdDok() {
        return idDok;
    }

    public void setIdDok(String idDok) {
        this.idDok = idDok;
    }

    public String getNpwpPemunggut() {
        return npwpPemunggut;
    }

    public void setNpwpPemunggut(String npwpPemunggut) {
        this.npwpPemunggut = npwpPemunggut;
    }

    public String getNpwpPenjual() {
        return npwpPenjual;
    }

    public void setNpwpPenjual(String npwpPenjual) {
        this.npwpPenjual = npwpPenjual;
    }

    public String getNamaPenjual() {
        return namaPenjual;
    }

    public void setNamaPenjual(String namaPenjual) {
        this.namaPenjual = namaPenjual;
    }

    public String getNomorDok() {
        return nomorDok;
    }

    public void setNomorDok(String nomorDok) {
        this.nomorDok = nomorDok;
    }

    public Date getTanggalDok() {
        return tanggalDok;
    }

    public void setTanggalDok(Date tanggalDok) {
        this.tanggalDok = tanggalDok;
    }

    public BigDecimal getIdDokDiganti() {
        return idDokDiganti;
    }

    public void setIdDokDiganti(BigDecimal idDokDiganti) {
        this.idDokDiganti = idDokDiganti;
    }

    public BigDecimal getDpp() {
        return dpp;
    }

    public void setDpp(BigDecimal dpp) {
        this.dpp = dpp;
    }

    public BigDecimal getPpn() {
        return ppn;
    }

    public void setPpn(BigDecimal ppn) {
        this.ppn = ppn;
    }

    public BigDecimal getPpnbm() {
        return ppnbm;
    }

    public void setPpnbm(BigDecimal ppnbm) {
        this.ppnbm = ppnbm;
    }

    public String getMasaPajak() {
        return masaPajak;
    }

    public void setMasaPajak(String masaPajak) {
        this.masaPajak = masaPajak;
    }

    public String getTahunPajak() {
        return tahunPajak;
    }

    public void setTahunPajak(String tahunPajak) {
        this.tahunPajak = tahunPajak;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatusFaktur() {
        return statusFaktur;
    }

    public void setStatusFaktur(String statusFaktur) {
        this.statusFaktur = statusFaktur;
    }
}

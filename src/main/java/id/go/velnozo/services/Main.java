package id.go.velnozo.services;

import id.go.velnozo.dbput.domain.DetilLamp2;
import id.go.velnozo.dbput.domain.Respon;

public interface Main {
	
	public Respon getPut2(String sql, String npwp15, String noCsv, Long sptId, String kde, String kdeAkbk);
    public Respon insertLamp2(DetilLamp2[] detil, Long sptId, boolean terpusat, String dbFrom, String dbTo);
    /**
     * Takes the page size as text; App passes an integer already raised to at least 100, so input
     * 50 arrives as "100".
     */
    public Respon main(String npwp15, Long sptId, String pageSize);
    public Respon getPut2Cek(String sql, String npwp15, String noCsv, Long sptId, String kdeAlasan, String dbName);

    public Respon findSpt(String dbName, Long sptId);
    public Respon insertFromDokDipersamakan(String dbName, Long sptId, String dbName2, String npwp15);

}

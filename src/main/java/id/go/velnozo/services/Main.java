/*
 * Declares the service operations that App reaches through MainImpl, each returning a Respon; App
 * calls only main, passing a 15- or 16-character npwp, the parsed SPT id and a page size of at
 * least 100.
 */
package id.go.velnozo.services;

import id.go.velnozo.dbput.domain.DetilLamp2;
import id.go.velnozo.dbput.domain.Respon;

public interface Main {
	
	public Respon getPut2(String npwp, String thn, String ms, Long idSpt, String pageNum, String pageSize);
    public Respon insertLamp2(DetilLamp2[] arrLamp2, Long idSpt, boolean isNext, String pageNum, String pageSize);
    public Respon main(String npwp, Long idSpt, String pageSize);
    public Respon getPut2Cek(String npwp, String thn, String ms, Long idSpt, String pageNum, String pageSize);

    public Respon findSpt(String npwp, Long idSpt);
    public Respon insertFromDokDipersamakan(String npwp, Long idSpt, String thn, String ms);

}

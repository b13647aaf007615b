/*
 * Wraps one API answer: a status text, a message and one page of fakturs, which the stub sends as
 * an empty list past the last page.
 */
package id.go.velnozo.dbput.domain;

/**
 * Jawaban API e-Faktur, dibaca oleh Gson.
 */
public class ResponEfaktur {

    private String status;
    private String message;
    private DetilLamp2[] data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DetilLamp2[] getData() {
        return data;
    }
}

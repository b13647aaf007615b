/*
 * Reports the outcome of one step as text fields only, including the counts processed and
 * totalData. By default Gson leaves out null fields, so a step that sets only status and message
 * prints just those two keys. AppTest reads exactly that form, for example
 * {"status":"finished","message":...}.
 */
package id.go.velnozo.dbput.domain;

/**
 * Hasil tiap langkah; Gson mencetaknya sebagai satu baris JSON, nama field menjadi key.
 */
public class Respon {

    /**
     * The tests show values that depend on the step: running, end, error and finished, ada or
     * tidak from the code-03 check, and true or false from paging.
     */
    private String status;
    private String message;
    private String npwp;
    private String idSpt;
    private String processed;
    private String totalData;
    private String timestamp;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNpwp() {
        return npwp;
    }

    public void setNpwp(String npwp) {
        this.npwp = npwp;
    }

    public String getIdSpt() {
        return idSpt;
    }

    public void setIdSpt(String idSpt) {
        this.idSpt = idSpt;
    }

    public String getProcessed() {
        return processed;
    }

    public void setProcessed(String processed) {
        this.processed = processed;
    }

    public String getTotalData() {
        return totalData;
    }

    public void setTotalData(String totalData) {
        this.totalData = totalData;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

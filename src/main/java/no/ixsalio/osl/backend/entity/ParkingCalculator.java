/*
 * Parking calculation result stored as text fields, which the setters trim when they are assigned.
 */
package no.ixsalio.osl.backend.entity;

public class ParkingCalculator {

    private String facility = "";
    private String pNum = "";
    private String sumPrice = "";
    private String fromTime = "";
    private String toTime = "";

    public String getpNum() {
        return pNum;
    }

    public void setpNum(String pNum) {
        // Drops the first two characters, so "010042" becomes "0042"; input shorter than two
        // characters throws.
        this.pNum = pNum.substring(2); // Skipping first two digits
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setSumPrice(String sumPrice) {
        // Keeps the text before the first comma, so "250,00" becomes "250"; input without a comma
        // throws, because indexOf returns -1.
        sumPrice = sumPrice.substring(0, sumPrice.indexOf(","));
        this.sumPrice = sumPrice;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public String getFacility() {
        return facility;
    }

    /**
     * Parses the trimmed number, so "0042" gives 42; non-numeric text throws
     * NumberFormatException.
     */
    public Integer getPlace() {
        return Integer.parseInt(pNum);
    }
}

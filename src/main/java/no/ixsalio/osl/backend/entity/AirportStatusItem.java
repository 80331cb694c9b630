/*
 * Mutable status notice with a title, an ingress and three epoch-millisecond times. The strings
 * start empty and startdate starts at the creation time, while enddate and publishDate start at 0.
 * The setters store whatever they receive, including null.
 */
package no.ixsalio.osl.backend.entity;

public class AirportStatusItem {

    private String title = "";
    private String ingress = "";
    private long startdate = System.currentTimeMillis();
    private long enddate = 0;
    private long publishDate = 0;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIngress(String ingress) {
        this.ingress = ingress;
    }

    public void setStartdate(long startdate) {
        this.startdate = startdate;
    }

    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getTitle() {
        return title;
    }

    public String getIngress() {
        return ingress;
    }

    public long getStartdate() {
        return startdate;
    }

    public long getEnddate() {
        return enddate;
    }

    public long getPublishDate() {
        return publishDate;
    }
}

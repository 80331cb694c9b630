/*
 * Holds one map shop's details as plain fields that are set one by one, with the nested Schedule
 * holding one opening hour. The arrays are stored and returned as given, not copied, so a caller's
 * later changes show through. logo can be set but has no getter here.
 */
package no.ixsalio.osl.map.domain;

/**
 * A shop or restaurant of the map; its id is the INFOID of its POI.
 */
public class MapShop {

    private int id;
    private String name;
    private String description;
    private String logo;
    private String phone;
    /**
     * Stays null until set.
     */
    private String[] productImages;
    /**
     * One element per opening hour, kept in the order given.
     */
    private Schedule[] schedule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String[] getProductImages() {
        return productImages;
    }

    public void setProductImages(String[] productImages) {
        this.productImages = productImages;
    }

    public Schedule[] getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule[] schedule) {
        this.schedule = schedule;
    }

    /**
     * One opening hour: the day (or days) and the time.
     */
    public static class Schedule {

        private String day;
        private String time;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}

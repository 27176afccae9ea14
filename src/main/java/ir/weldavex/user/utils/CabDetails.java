/*
 * Holds one cab type: its names, descriptions, icon, seat capacity, area id and distance, time and
 * night rates, all stored as Strings exactly as received. The boolean isSelected is UI state
 * rather than server data, and CabDetailAdapter reads it to highlight the chosen row.
 */
package ir.weldavex.user.utils;

/** One cab type of the login/splash answer's cabDetails. */
public class CabDetails {

    /**
     * Rates and distances are text, so any arithmetic needs parsing first.
     */
    String id, cartype, arebicCartype, transfertype, intialkm, carRate, fromintialkm, standardrate, fromintailrate,
            fromstandardrate, nightFromintialkm, nightFromintailrate, icon, description, arabicDescription,
            nightIntailrate, nightStandardrate, rideTimeRate, nightRideTimeRate, seatCapacity, fixPrice, areaId;
    /**
     * Defaults to false, so no cab is highlighted until a caller sets one.
     */
    boolean isSelected;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCartype() { return cartype; }
    public void setCartype(String cartype) { this.cartype = cartype; }
    public String getArebicCartype() { return arebicCartype; }
    public void setArebicCartype(String arebicCartype) { this.arebicCartype = arebicCartype; }
    public String getTransfertype() { return transfertype; }
    public void setTransfertype(String transfertype) { this.transfertype = transfertype; }
    public String getIntialkm() { return intialkm; }
    public void setIntialkm(String intialkm) { this.intialkm = intialkm; }
    public String getCarRate() { return carRate; }
    public void setCarRate(String carRate) { this.carRate = carRate; }
    public void setFromintialkm(String fromintialkm) { this.fromintialkm = fromintialkm; }
    public void setStandardrate(String standardrate) { this.standardrate = standardrate; }
    public String getFromintailrate() { return fromintailrate; }
    public void setFromintailrate(String fromintailrate) { this.fromintailrate = fromintailrate; }
    public void setFromstandardrate(String fromstandardrate) { this.fromstandardrate = fromstandardrate; }
    public void setNightFromintialkm(String nightFromintialkm) { this.nightFromintialkm = nightFromintialkm; }
    public void setNightFromintailrate(String nightFromintailrate) { this.nightFromintailrate = nightFromintailrate; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setArabicDescription(String arabicDescription) { this.arabicDescription = arabicDescription; }
    public void setNightIntailrate(String nightIntailrate) { this.nightIntailrate = nightIntailrate; }
    public void setNightStandardrate(String nightStandardrate) { this.nightStandardrate = nightStandardrate; }
    public String getRideTimeRate() { return rideTimeRate; }
    public void setRideTimeRate(String rideTimeRate) { this.rideTimeRate = rideTimeRate; }
    public void setNightRideTimeRate(String nightRideTimeRate) { this.nightRideTimeRate = nightRideTimeRate; }
    public String getSeatCapacity() { return seatCapacity; }
    public void setSeatCapacity(String seatCapacity) { this.seatCapacity = seatCapacity; }
    public void setFixPrice(String fixPrice) { this.fixPrice = fixPrice; }
    public String getAreaId() { return areaId; }
    public void setAreaId(String areaId) { this.areaId = areaId; }
    /**
     * CabDetailAdapter reads this on every bind to pick the row's colours.
     */
    public boolean getIsSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
}

/*
 * Holds one booking copied field by field from the server JSON by AllTripActivity.OpenTrip, plus
 * the full JSON text. It is passed between screens through Common.tracktruck, and every value is
 * kept as a String exactly as received.
 */
package ir.weldavex.user.utils;

/** One booking of the user, as the backend's booking JSON describes it. */
public class AllTripFeed {

    /**
     * Values that OpenTrip copies with optString are "" when the key is missing. The
     * second-destination trio stays null unless the booking has "drop_area2".
     */
    String bookingId, pickupArea, dropArea, pickLat, pickLng, dropLat, dropLng, dropArea2, dropLat2, dropLng2,
            taxiType, driverDetail, paymentType, paymentStatus, amount, km, status, comment, book;

    public String getBookingId() { return bookingId; }
    public void setBookingId(String bookingId) { this.bookingId = bookingId; }
    public String getPickupArea() { return pickupArea; }
    public void setPickupArea(String pickupArea) { this.pickupArea = pickupArea; }
    public String getDropArea() { return dropArea; }
    public void setDropArea(String dropArea) { this.dropArea = dropArea; }
    /**
     * Coordinates are kept as text, so callers parse them before numeric use.
     */
    public String getPickLat() { return pickLat; }
    public void setPickLat(String pickLat) { this.pickLat = pickLat; }
    public String getPickLng() { return pickLng; }
    public void setPickLng(String pickLng) { this.pickLng = pickLng; }
    public String getDropLat() { return dropLat; }
    public void setDropLat(String dropLat) { this.dropLat = dropLat; }
    public String getDropLng() { return dropLng; }
    public void setDropLng(String dropLng) { this.dropLng = dropLng; }
    public String getDropArea2() { return dropArea2; }
    public void setDropArea2(String dropArea2) { this.dropArea2 = dropArea2; }
    public String getDropLat2() { return dropLat2; }
    public void setDropLat2(String dropLat2) { this.dropLat2 = dropLat2; }
    public String getDropLng2() { return dropLng2; }
    public void setDropLng2(String dropLng2) { this.dropLng2 = dropLng2; }
    public String getTaxiType() { return taxiType; }
    public void setTaxiType(String taxiType) { this.taxiType = taxiType; }
    public String getDriverDetail() { return driverDetail; }
    public void setDriverDetail(String driverDetail) { this.driverDetail = driverDetail; }
    public String getPaymentType() { return paymentType; }
    public void setPaymentType(String paymentType) { this.paymentType = paymentType; }
    public String getPaymentStatus() { return paymentStatus; }
    public void setPaymentStatus(String paymentStatus) { this.paymentStatus = paymentStatus; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getKm() { return km; }
    public void setKm(String km) { this.km = km; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    /**
     * Lower-case name, kept as in the callers.
     */
    public String getcomment() { return comment; }
    public void setcomment(String comment) { this.comment = comment; }
    /** The whole booking JSON text. */
    public String getbook() { return book; }
    /**
     * Stores the whole booking as JSON text.
     */
    public void setbook(String book) { this.book = book; }
}

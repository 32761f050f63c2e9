/*
 * Holds one departure or vehicle record as plain mutable state: route, destination, scheduled and
 * expected times, delay, the server's clock and a map position. Parsers fill it through setters or
 * the full constructor, and the list adapter reads it back to work out the minutes remaining.
 * Times are whole seconds: the adapter multiplies them by 1000 to make a Date and divides
 * differences by 60 to get minutes.
 */
package com.torberel.stoppi.departures;

import com.google.android.gms.maps.model.LatLng;

public class Departure {

    private String routeNumber;
    private boolean monitored;
    private String destination;
    /**
     * Scheduled departure in seconds; the departure parser stores 0 when the feed gives none.
     */
    private long aimedDeparture;
    private long expectedDeparture;
    /**
     * Delay in seconds; the adapter shows a marker above 59 and treats values over 600 as too
     * unreliable to count down from.
     */
    private long delay;
    /**
     * Time reported by the server with the response, used as the current moment when computing
     * time left.
     */
    private long serverTime;
    private LatLng position;
    private String blockRef;
    private String datedVehicleJourneyRef;

    public Departure() {
    }

    /**
     * The eighth argument is not stored: delay is always set to 0 here, so a caller that needs a
     * delay must call setDelay afterwards.
     */
    public Departure(String routeNumber, boolean monitored, String destination, long aimedDeparture,
                     long expectedDeparture, long unused, long serverTime, LatLng position, String blockRef, String datedVehicleJourneyRef) {
        this.routeNumber = routeNumber;
        this.monitored = monitored;
        this.destination = destination;
        this.aimedDeparture = aimedDeparture;
        this.expectedDeparture = expectedDeparture;
        this.delay = 0;
        this.serverTime = serverTime;
        this.position = position;
        this.blockRef = blockRef;
        this.datedVehicleJourneyRef = datedVehicleJourneyRef;
    }

    public String getDatedVehicleJourneyRef() {
        return datedVehicleJourneyRef;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setDatedVehicleJourneyRef(String datedVehicleJourneyRef) {
        this.datedVehicleJourneyRef = datedVehicleJourneyRef;
    }

    public void setMonitored(boolean monitored) {
        this.monitored = monitored;
    }

    public void setAimedDeparture(long aimedDeparture) {
        this.aimedDeparture = aimedDeparture;
    }

    public String getBlockRef() {
        return blockRef;
    }

    public void setBlockRef(String blockRef) {
        this.blockRef = blockRef;
    }

    public void setExpectedDeparture(long expectedDeparture) {
        this.expectedDeparture = expectedDeparture;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isMonitored() {
        return monitored;
    }

    public String getDestination() {
        return destination;
    }

    public long getAimedDeparture() {
        return aimedDeparture;
    }

    public long getExpectedDeparture() {
        return expectedDeparture;
    }

    public long getDelay() {
        return delay;
    }

    public long getServerTime() {
        return serverTime;
    }
}

/*
 * Shows a list of departures as cards in a RecyclerView and opens the route screen for the tapped
 * one. The adapter keeps the list it was given and reads it at both bind time and click time, so
 * any change to that list needs a matching notify call before the view redraws. Each bind turns
 * the departure's seconds into a Helsinki HH:mm clock time, a minutes-left figure and a delay
 * marker, choosing scheduled or expected times according to the realtime flag.
 */
package com.torberel.stoppi.departures;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.torberel.stoppi.Activities.BusRouteActivity;
import com.torberel.stoppi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DepartureAdapter extends RecyclerView.Adapter<DepartureAdapter.DepartureViewHolder> {

    List<Departure> departures;
    RecyclerView recyclerView;
    SimpleDateFormat timeFormat;
    /**
     * When false, every card counts down to the scheduled time, and the delay marker shows whole
     * minutes rather than +?.
     */
    Boolean realtime;
    LatLng position;
    Boolean noAds;
    Boolean personalized;

    public DepartureAdapter(List<Departure> departures, Boolean realtime, RecyclerView recyclerView, LatLng position, boolean noAds, boolean personalized) {
        this.departures = departures;
        this.realtime = realtime;
        this.recyclerView = recyclerView;
        this.position = position;
        timeFormat = new SimpleDateFormat("HH:mm");
        // Pinned to Helsinki so the displayed clock times do not depend on the device's time zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
        this.noAds = noAds;
        this.personalized = personalized;
    }

    @NonNull
    @Override
    public DepartureAdapter.DepartureViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kaikkienkortti, viewGroup, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is looked up when tapped rather than captured when the view is created,
                // because the holder is reused for different rows.
                int itemPosition = recyclerView.getChildLayoutPosition(view);
                Intent intent = new Intent(view.getContext(), BusRouteActivity.class);
                Departure departure = departures.get(itemPosition);
                intent.putExtra("nro", departure.getRouteNumber());
                intent.putExtra("kohde", departure.getDestination());
                intent.putExtra("blockref", departure.getBlockRef());
                intent.putExtra("datedvehiclejourneyref", departure.getDatedVehicleJourneyRef());
                intent.putExtra("mainokseton", noAds);
                intent.putExtra("personalized", personalized);
                // position must be non-null, because its coordinates are read on every tap.
                intent.putExtra("latlng", new double[]{position.latitude, position.longitude});
                view.getContext().startActivity(intent);
            }
        });

        return new DepartureViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DepartureAdapter.DepartureViewHolder viewHolder, int i) {
        viewHolder.routeNumber.setText(departures.get(i).getRouteNumber());
        viewHolder.destination.setText(departures.get(i).getDestination());

        // Seconds are multiplied by 1000 because Date takes milliseconds.
        Date time = new Date(departures.get(i).getAimedDeparture() * 1000);
        String timeString = timeFormat.format(time);
        viewHolder.time.setText(timeString);

        Long timeLeft;
        Boolean kysymys = false;

        if (realtime) {
            // Fall back to the scheduled time when the realtime estimate is unreliable
            if ((!departures.get(i).isMonitored() && departures.get(i).getDelay() > 0) || departures.get(i).getDelay() > 600 && (departures.get(i).getAimedDeparture() - departures.get(i).getServerTime()) >= 0) {
                timeLeft = (departures.get(i).getAimedDeparture() - departures.get(i).getServerTime()) / 60;
                kysymys = true;
            } else {
                timeLeft = (departures.get(i).getExpectedDeparture() - departures.get(i).getServerTime()) / 60;
            }

            // Integer division truncates toward zero, so 179 s overdue gives -2. Up to 3 minutes
            // overdue shows 0; anything later falls back to the scheduled countdown, and in both
            // cases the delay is marked uncertain.
            if (timeLeft < 0) {
                if (timeLeft >= -3) {
                    timeLeft = 0L;
                } else {
                    timeLeft = (departures.get(i).getAimedDeparture() - departures.get(i).getServerTime()) / 60;
                }
                kysymys = true;
            }
        } else {
            timeLeft = (departures.get(i).getAimedDeparture() - departures.get(i).getServerTime()) / 60;
        }

        // Example: 135 minutes shows as 2 h 15 min.
        if(timeLeft > 59){
            Long hours = timeLeft / 60;
            Long minutes = timeLeft % 60;
            viewHolder.timeLeft.setText(hours.toString() + " h " + minutes.toString() + " min");
        }
        else{
            viewHolder.timeLeft.setText(Long.toString(timeLeft) + " min");
        }


        // Delays under a minute show nothing. Longer delays show whole minutes, so 150 s gives +2,
        // or +? when the countdown above was flagged uncertain.
        if(departures.get(i).getDelay() > 59) {
            String viive = Long.toString(departures.get(i).getDelay() / 60);
            if(kysymys) {
                viive = " +?";
            }
            else {
                viive = " +" + viive;
            }
            viewHolder.delay.setText(viive);
        }
        else{
            viewHolder.delay.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return departures.size();
    }

    /**
     * Looks up the card's child views once so that binding only has to set text.
     */
    public static class DepartureViewHolder extends RecyclerView.ViewHolder {

        LinearLayout card;
        TextView routeNumber;
        TextView destination;
        TextView time;
        TextView timeLeft;
        TextView delay;

        DepartureViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.kkortti);
            routeNumber = itemView.findViewById(R.id.kortin_numero);
            destination = itemView.findViewById(R.id.korttikohde);
            time = itemView.findViewById(R.id.korttiaika);
            timeLeft = itemView.findViewById(R.id.korttiaikajalel);
            delay = itemView.findViewById(R.id.viive);
        }
    }
}

/*
 * Binds a mixed list of Station objects and native ad objects to a RecyclerView. Any item that is
 * not a Station gets the ad view type and the item_ad layout, which onBindViewHolder leaves
 * unbound. Stations get a grid or list layout chosen by layoutMode and colours chosen by
 * themeMode, and the station whose url matches the stored "station_url" is highlighted. The list
 * is held by reference, so callers change it and then notify the adapter; release destroys the ads
 * it contains.
 */
package apps.pandoutah.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.pandoutah.radio.sports.R;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * Shows the list it is given: stations as grid tiles (layoutMode 0) or list rows (layoutMode 1) in
 * day (themeMode 0) or night (themeMode 1) colours, and native ads in a view type of their own.
 */
public class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_STATION = 0, TYPE_AD = 1;

    private Context context;
    /**
     * Held, not copied; both getters return this same list.
     */
    private ArrayList<Object> items;
    private int layoutMode, themeMode;

    public StationAdapter(Context context, ArrayList<Object> items, int layoutMode, int themeMode) {

        this.context = context;
        this.items = items;
        this.layoutMode = layoutMode;
        this.themeMode = themeMode;
    }

    public ArrayList<Object> getStationList() {
        return items;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // Any object other than a Station, not only the ad classes, gets the ad view type.
        return items.get(position) instanceof Station ? TYPE_STATION : TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // layoutMode is fixed at construction, so switching between grid and list needs a new
        // adapter.
        int layout = viewType == TYPE_AD ? R.layout.item_ad : (layoutMode == 0 ? R.layout.item_station_grid : R.layout.item_station_list);

        View view = LayoutInflater.from(context).inflate(layout, parent, false);

        // An anonymous ViewHolder is enough, because binding looks up its views through itemView
        // each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (!(items.get(position) instanceof Station)) return;

        Station station = (Station) items.get(position);

        TextView nameText = holder.itemView.findViewById(R.id.txt_name);
        nameText.setText(station.name);

        // The playing station is the one whose url was stored by playStation.
        boolean playing = station.url != null && station.url.equals(AppUtils.getString(context, "station_url"));

        // Playing overrides the theme; for example, a station that is not playing, with themeMode
        // 1, gets night_background and night_text.
        int background = playing ? R.color.playing_background : (themeMode == 0 ? R.color.day_background : R.color.night_background);
        int text = playing ? R.color.playing_text : (themeMode == 0 ? R.color.day_text : R.color.night_text);

        // The colours are set on every bind, so a recycled view never keeps the previous item's
        // highlight.
        holder.itemView.setBackgroundColor(context.getResources().getColor(background));
        nameText.setTextColor(context.getResources().getColor(text));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Destroys the native ads that the list holds.
     */
    public void release() {

        // Only the two ad classes are destroyed, and the destroyed objects stay in the list.
        for (Object item : items)
            if (item instanceof NativeAd)
                ((NativeAd) item).destroy();
            else if (item instanceof UnifiedNativeAd)
                ((UnifiedNativeAd) item).destroy();
    }
}

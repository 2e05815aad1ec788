/*
 * Routes taps and long presses on a RecyclerView's item views to two replaceable listeners. The
 * constructor tags the RecyclerView with the helper and gives each child, as it attaches, one
 * shared click listener and one shared long-click listener. Recycled and newly bound views are
 * therefore covered without adapter code. The shared listeners look up the current item listener
 * at tap time, so a new one takes effect at once, even for views already on screen.
 */
package apps.pandoutah.radio;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import apps.pandoutah.radio.sports.R;

/**
 * Item clicks and long clicks for a RecyclerView. Each item view gets the listeners as it is
 * attached, and positions are adapter positions.
 */
public class RecyclerTouch {

    public interface ItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (itemClickListener != null)
                itemClickListener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // With no long-click listener this returns false, so the long press is not consumed
            // and the view's default handling continues.
            return itemLongClickListener != null && itemLongClickListener.onItemLongClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
        }
    };

    private RecyclerTouch(RecyclerView recyclerView) {

        this.recyclerView = recyclerView;

        // The tag lets addTo find this instance, and the constructor is private, so a RecyclerView
        // gets at most one attach listener.
        recyclerView.setTag(R.id.recycler_touch, this);

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

                // Setting the listeners on every attach overwrites any click listener set on the
                // item view elsewhere.
                view.setOnClickListener(clickListener);
                view.setOnLongClickListener(longClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Gives the one helper attached to recyclerView, so a second call replaces its listeners
     * rather than adding more.
     */
    public static RecyclerTouch addTo(RecyclerView recyclerView) {

        RecyclerTouch touch = (RecyclerTouch) recyclerView.getTag(R.id.recycler_touch);

        return touch != null ? touch : new RecyclerTouch(recyclerView);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }
}

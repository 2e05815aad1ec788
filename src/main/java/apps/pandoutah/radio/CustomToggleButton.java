package apps.pandoutah.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A toggle whose state can be set without telling its OnCheckedChangeListener.
 */
public class CustomToggleButton extends ToggleButton {

    private OnCheckedChangeListener listener;

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {

        this.listener = listener;

        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state, and calls the listener only when notify is true.
     */
    public void setChecked(boolean checked, boolean notify) {

        if (!notify) super.setOnCheckedChangeListener(null);

        setChecked(checked);

        if (!notify) super.setOnCheckedChangeListener(listener);
    }
}

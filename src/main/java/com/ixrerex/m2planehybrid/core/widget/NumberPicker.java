/*
 * Holds an integer between a minimum and a maximum, shown between a decrement and an increment
 * button inflated from the number_picker layout. A tap moves the value by one. A long press sets a
 * flag and starts a RepetitiveUpdater chain on the handler that steps every 50 ms until the touch
 * listener sees the finger lift or the gesture cancel. Changes made through increment or decrement
 * update the text and run the updater action, while setValue clamps and updates the text without
 * running it.
 */
package com.ixrerex.m2planehybrid.core.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.ui.Action;

public class NumberPicker extends LinearLayout {

	/**
	 * Default action, so increment and decrement can call execute before setUpdaterAction is used.
	 */
	private static final Action NO_OP = new Action() {
		@Override
		public void execute() {}
	};
	
	private Button decrement;
	private Button increment;
	private TextView valueText;
	
    private final long REPEAT_DELAY = 50;
    /**
     * Starts null, so setValue must run before increment, decrement or getValue, each of which
     * unboxes it.
     */
    public Integer value;
    private int minValue = 0;
    private int maxValue = 999;
    /**
     * Bound to the thread that builds the view, so the repeat steps run on that thread.
     */
    private Handler repeatUpdateHandler = new Handler();
    private boolean autoIncrement = false;
    private boolean autoDecrement = false;
    
    private Action updaterAction;
	
	public NumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is added as a child first, so the findViewById calls in the init methods that
        // follow can find its buttons and text.
        LinearLayout numberPicker = (LinearLayout) inflater.inflate(R.layout.number_picker, null);
        addView(numberPicker);
        
        updaterAction = NO_OP;
       
        initDecrementButton(context);
        initValueText(context);
        initIncrementButton(context);
	}

	private void initIncrementButton(Context context) {
		increment = (Button) findViewById(R.id.number_picker_increment_button);
        increment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				increment();
			}
		});
        increment.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                autoIncrement = true;
                repeatUpdateHandler.post( new RepetitiveUpdater() );
                // Returning true consumes the long press, so no extra click step fires when the
                // finger lifts.
                return true;
            }
        });
        increment.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger, or a gesture taken over by a parent, ends the auto-repeat.
                // Returning false leaves the button's own click handling in place.
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement){
                    autoIncrement = false;
                }
                return false;
            }
        });
	}

	private void initValueText(Context context) {
		valueText = (TextView) findViewById(R.id.number_picker_display);
		valueText.setFocusable(false);
	}

	private void initDecrementButton(Context context) {
		decrement = (Button) findViewById(R.id.number_picker_decrement_button);
		decrement.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement();
			}
		});
		decrement.setOnLongClickListener( new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                autoDecrement = true;
                repeatUpdateHandler.post( new RepetitiveUpdater() );
                return true;
            }
        });
        decrement.setOnTouchListener( new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement){
                    autoDecrement = false;
                }
                return false;
            }
        });
	}


    public void increment(){
        // At maxValue nothing changes and the action does not run; an auto-repeat keeps posting
        // but stops moving.
        if ( value < maxValue ) {
            value = value + 1;
            valueText.setText(value.toString());
            updaterAction.execute();
        }
    }

    public void decrement(){
        if ( value > minValue ) {
            value = value - 1;
            valueText.setText(value.toString());
            updaterAction.execute();
        }
    }

    public int getValue(){
        return value;
    }

    public void setValue(int value){
        // Clamps into range: with min 0 and max 999, 1200 becomes 999 and -5 becomes 0.
        if (value > maxValue) {
        	value = maxValue;
        }
        this.value = value < minValue ? minValue : value;
        valueText.setText(this.value.toString());
    }
    
    public int getMinValue() {
		return minValue;
	}

	/**
	 * New bounds do not re-clamp the current value; they apply from the next setValue, increment
	 * or decrement.
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	public void setUpdaterAction(Action updaterAction) {
		this.updaterAction = updaterAction;
	}

	/**
	 * Posts a fresh copy of itself every REPEAT_DELAY while a flag is set. The chain ends at the
	 * first run after ACTION_UP or ACTION_CANCEL clears the flag.
	 */
	class RepetitiveUpdater implements Runnable {
    	@Override
    	public void run() {
    		// If both flags are set, incrementing wins.
    		if( autoIncrement ){
    			increment();
    			repeatUpdateHandler.postDelayed( new RepetitiveUpdater(), REPEAT_DELAY );
    		} else if( autoDecrement ){
    			decrement();
    			repeatUpdateHandler.postDelayed( new RepetitiveUpdater(), REPEAT_DELAY );
    		}
    	}
    }
}

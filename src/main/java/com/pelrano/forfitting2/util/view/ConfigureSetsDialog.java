/*
 * Shows a non-cancelable dialog that edits an array of exercise sets one at a time. Reps come from
 * one wheel, and weight from a whole-number wheel plus a fraction wheel. currentSet indexes the
 * set on screen. Arrow clicks and horizontal flings both go through updateValues, which saves the
 * wheels into the current set, moves the index and reloads the wheels from the new set. Copy and
 * paste keep a separate ExerciseSet that can be applied to any set. OK saves the visible set,
 * checks every set with exerciseOk, then dismisses and reports the position to the listener. Edits
 * go straight into the elements of the array the caller passed in.
 */
package com.pelrano.forfitting2.util.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.routine.ExerciseSet;
import com.pelrano.forfitting2.util.Utils;

import kankan.wheel.widget.WheelView;

/**
 * Class that represents a dialog where repetitions and weight can be set for
 * each set of an exercise.
 */

public class ConfigureSetsDialog extends Dialog implements
    View.OnClickListener {
    
    /**
     * Mode values. MODE_REPS_ONLY hides the weight wheels and skips every weight read and write.
     */
    public static final int MODE_REPS_WEIGHT = 1;
    public static final int MODE_REPS_ONLY = 2;
    private static final int REPS_LIMIT = 100;
    /**
     * Size of the fraction wheel. The weight limits are the sizes of the whole-number wheel in kg
     * or lbs.
     */
    private static final int LIMIT_FLOAT = 10;
    private static final int WEIGHT_LIMIT_KG = 500;
    private static final int WEIGHT_LIMIT_LBS = 1100;
    
    /**
     * Fling thresholds: the finger must travel more than 100 px horizontally, and the horizontal
     * speed must exceed 100, before a swipe changes the set.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;
    
    private ExerciseSet[] sets;
    /**
     * Index into sets of the set the wheels currently show. It is kept between 0 and sets.length -
     * 1 by the bound checks made before each updateValues call.
     */
    private int currentSet = 0;
    /**
     * Clipboard for copy and paste. It stays null until the copy icon is first tapped.
     */
    private ExerciseSet copiedSet = null;
    private WheelView wheelReps = null;
    private WheelView wheelWeight = null;
    private WheelView wheelFloat = null;
    private TextView setNumber;
    private View left;
    private View right;
    private int mode;
    private OnSetConfiguredListener listener;
    private Context context;
    private GestureDetector gestureDetector;
    private DialogGestureListener dialogGestListener;
    private ViewSwitcher switcher;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    /**
     * Size of the weight wheel, chosen once in the constructor from the unit preference.
     */
    private int weightLimit;
    
    /**
     * Constructor.
     * 
     * @param context The context of the host activity.
     * @param modeDialog The mode of the dialog. It can be MODE_REPS_WEIGHT or MODE_REPS_ONLY
     * @param position The position passed back to the listener once the sets are configured.
     * @param setArray The sets to configure in the dialog.
     */

    public ConfigureSetsDialog(Context context, int modeDialog, int position,
        ExerciseSet[] setArray) {
        
        super(context, R.style.FittingDialogTheme);
        setContentView(R.layout.sets_configurator);
        // The back key cannot dismiss the dialog, so only the OK and Cancel buttons close it.
        setCancelable(false);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The unit preference is stored as a string. "0", which is also the default, selects the
        // kg limit of 500; any other number selects 1100.
        int prefUnit = Integer.valueOf(prefs.getString(
            context.getString(R.string.preference_units_key), "0"));
        
        weightLimit = prefUnit == 0 ? WEIGHT_LIMIT_KG : WEIGHT_LIMIT_LBS;
        
        this.context = context;
        dialogGestListener = new DialogGestureListener();
        // Fed every touch from dispatchTouchEvent, so flings anywhere over the dialog can change
        // the set.
        gestureDetector = new GestureDetector(context, dialogGestListener);
    
        // setArray must hold at least one set, because sets[0] is read below to fill the wheels.
        sets = setArray;
        this.mode = modeDialog;
        
        switcher = (ViewSwitcher) findViewById(R.id.setsSwitcher);
        slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
        slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
        slideRightIn = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
        slideRightOut = AnimationUtils.loadAnimation(context, R.anim.out_to_right);
        
        setNumber = (TextView) findViewById(R.id.showSetText);
        // With currentSet 0 and four sets, this shows the showing_set text followed by "1/4".
        setNumber.setText(String.format(context.getString(R.string.showing_set) + " "
            + "%d/%d", currentSet + 1, sets.length));
        
        ImageView copyImage = (ImageView) findViewById(R.id.copySetImg);
        copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels are saved into the current set first, so the copy holds what is on
                // screen rather than the last stored values.
                sets[currentSet].setReps(wheelReps.getCurrentItem());
                
                if(mode == MODE_REPS_WEIGHT) {
                    sets[currentSet].setWeight(Utils.toFloat(wheelWeight.getCurrentItem(),
                        wheelFloat.getCurrentItem()));
                }
                
                // Copying into a new object keeps later edits to this set from changing the
                // clipboard.
                copiedSet = new ExerciseSet(sets[currentSet]);
                Toast.makeText(v.getContext(), R.string.copy_value, Toast.LENGTH_SHORT).show();
            }
        });
        
        ImageView pasteImage = (ImageView) findViewById(R.id.pasteSetImg);
        pasteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(copiedSet != null) {
                    // Each paste stores a fresh copy, so sets pasted from one clipboard are
                    // separate objects.
                    sets[currentSet] = new ExerciseSet(copiedSet);
                    
                    wheelReps.setCurrentItem(sets[currentSet].getReps(), true);
                    
                    if(mode == MODE_REPS_WEIGHT) {
                        wheelWeight.setCurrentItem(Utils.wholePart(sets[currentSet].getWeight()), true);
                        wheelFloat.setCurrentItem(Utils.floatPart(sets[currentSet].getWeight()), true);
                    }
                } else {
                    Toast.makeText(v.getContext(), R.string.not_copy_value, Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        setRepsWheel(sets[currentSet].getReps());
        
        // In reps-only mode the weight wheels are never created and stay null, which is why every
        // weight access elsewhere is guarded by MODE_REPS_WEIGHT.
        if (mode == MODE_REPS_ONLY) {
            View container = findViewById(R.id.fragment_exerciser_weight_container);
            container.setVisibility(View.GONE);
        } else {
            setWeightWheel(sets[currentSet].getWeight());
        }
        
        left = findViewById(R.id.setLeft);
        left.setOnClickListener(this);

        right = findViewById(R.id.setRight);
        right.setOnClickListener(this);
        
        // With a single set there is nothing to move to, so the forward arrow is hidden from the
        // start.
        if (sets.length == 1) {
            right.setVisibility(View.INVISIBLE);
        }
        
        Button okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible set is saved before validation, because the wheels may hold edits
                // not yet written to the array.
                sets[currentSet].setReps(wheelReps.getCurrentItem());
                
                if(mode == ConfigureSetsDialog.MODE_REPS_WEIGHT) {
                    sets[currentSet].setWeight(Utils.toFloat(wheelWeight.getCurrentItem(),
                        wheelFloat.getCurrentItem()));
                }
                
                boolean okAll = false;
                
                // Stops at the first set that fails exerciseOk. For example, with three sets where
                // the second fails, the loop breaks at i = 1 and a toast is shown instead of
                // closing.
                for (int i = 0; i < sets.length; i++) {
                    okAll = sets[i].exerciseOk(mode);
                    
                    if (!okAll) {
                        break;
                    }
                }
                
                if (okAll) {
                    // The dialog closes before the callback runs. setOnSetConfiguredListener must
                    // have been called before OK is pressed.
                    dismiss();
                    listener.onSetConfigured(position);
                } else {
                    Toast.makeText(v.getContext(), R.string.enter_right_values, Toast.LENGTH_SHORT)
                        .show();
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes the event. super still dispatches it, so buttons and wheels
        // keep receiving touches.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * true moves forward one set and false moves back one. The method does no bounds check, so
     * callers must confirm that a neighbouring set exists.
     */
    public void updateValues(boolean leftOrRight) { 
        sets[currentSet].setReps(wheelReps.getCurrentItem());
        if(mode == ConfigureSetsDialog.MODE_REPS_WEIGHT) {
            sets[currentSet].setWeight(Utils.toFloat(wheelWeight.getCurrentItem(), wheelFloat.getCurrentItem()));
        }
        
        if(leftOrRight) {
            currentSet++;
        } else {
            currentSet--;
        }
        
        // Unlike paste, navigation sets the wheels without animation, because the switcher
        // animation already shows the change.
        wheelReps.setCurrentItem(sets[currentSet].getReps());
        
        if(mode == ConfigureSetsDialog.MODE_REPS_WEIGHT) {
            wheelWeight.setCurrentItem(Utils.wholePart(sets[currentSet].getWeight()));
            wheelFloat.setCurrentItem(Utils.floatPart(sets[currentSet].getWeight()));
        }
        
        // Both arrows are shown and then hidden at the ends. For example, on the last of three
        // sets only the left arrow stays visible.
        left.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        
        if (currentSet == 0) {
            left.setVisibility(View.INVISIBLE);
            
        }
        
        if (currentSet == sets.length - 1) {
            right.setVisibility(View.INVISIBLE);
        }
        
        setNumber.setText(String.format(context.getString(R.string.showing_set) + " "
            + "%d/%d", currentSet + 1, sets.length));
    }
    
    
    private void setRepsWheel(int targetReps) {
        wheelReps = (WheelView) findViewById(R.id.fragment_exerciser_pickerReps);
        wheelReps.setVisibleItems(3);
        wheelReps.setViewAdapter(new SimpleWheelAdapter(REPS_LIMIT, context));     
        wheelReps.setCurrentItem(targetReps);
        wheelReps.requestLayout();
    }

    
    private void setWeightWheel(float targetWeight) {
        wheelWeight = (WheelView) findViewById(R.id.fragment_exerciser_pickerWeight);
        wheelWeight.setVisibleItems(3);
        wheelWeight.setViewAdapter(new SimpleWheelAdapter(weightLimit, context));
        wheelWeight.setCurrentItem(Utils.wholePart(targetWeight));
        wheelWeight.requestLayout();
        
        wheelFloat = (WheelView) findViewById(R.id.fragment_exerciser_pickerFloat);
        wheelFloat.setVisibleItems(3);
        wheelFloat.setViewAdapter(new SimpleWheelAdapter(LIMIT_FLOAT, context));
        wheelFloat.setCurrentItem(Utils.floatPart(targetWeight));
        wheelFloat.requestLayout();
    }
    
    @Override
    public void onClick(View v) {
        // Only the two arrow views register this listener, so any id other than setLeft is treated
        // as the right arrow.
        if (v.getId() == R.id.setLeft) {
            if (currentSet > 0) {
                switcher.setInAnimation(slideLeftIn);
                switcher.setOutAnimation(slideRightOut);
                switcher.showPrevious();
                updateValues(false);
            }
            
        } else {
            if (currentSet <  sets.length - 1) {
                switcher.setInAnimation(slideRightIn);
                switcher.setOutAnimation(slideLeftOut);
                switcher.showNext();
                updateValues(true);
            }
        }
      }
      
      public void setOnSetConfiguredListener(OnSetConfiguredListener listener) {
          this.listener = listener;
      }

      public interface OnSetConfiguredListener {
          public void onSetConfigured(int position);
      }
      
      private class DialogGestureListener extends GestureDetector.SimpleOnGestureListener {      
          @Override
          public boolean onDown(MotionEvent e) {
              return true;
          }

          @Override
          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
              float velocityY) {
              
              boolean result = false;

              // A swipe to the left advances. For example, a start x of 300 and an end x of 150
              // gives 150 > 100, so with enough speed the next set is shown.
              if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                  Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                  if (currentSet <  sets.length - 1) {
                      switcher.setInAnimation(slideRightIn);
                      switcher.setOutAnimation(slideLeftOut);
                      switcher.showNext();
                      updateValues(true);
                  }
                  
                  result = super.onFling(e1, e2, velocityX, velocityY);    

              } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
                  Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                  if (currentSet > 0) {
                      switcher.setInAnimation(slideLeftIn);
                      switcher.setOutAnimation(slideRightOut);
                      switcher.showPrevious();
                      updateValues(false);
                  }
                  
                  result = super.onFling(e1, e2, velocityX, velocityY);    
              }
              
              return result;
          }
      }
}

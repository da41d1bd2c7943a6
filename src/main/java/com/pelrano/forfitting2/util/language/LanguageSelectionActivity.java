/*
 * Lets the user pick the app language from a list that shows each language name with a flag. On
 * creation it first reapplies the stored language code, then fills the list from a resource array
 * of names. A tap looks up the code at the same index in a parallel array of values. What happens
 * next depends on an intent extra: in the initial-selection flow the choice is always saved,
 * marked as done and returned as RESULT_OK; otherwise it is saved only when it differs from the
 * stored one, and the activity closes.
 */
package com.pelrano.forfitting2.util.language;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.Utils;

public class LanguageSelectionActivity extends ListActivity {
    /**
     * Row positions in the language_strings array. The adapter maps each one to a flag, so these
     * indices must follow that array's order.
     */
    private static final int LANGUAGE_ENGLISH = 0;
    private static final int LANGUAGE_SPANISH = 1;
    private static final int LANGUAGE_FRENCH = 2;
    private static final int LANGUAGE_ITALIAN = 3;
    private static final int LANGUAGE_PORTUGUESE = 4;
    /**
     * Read from the launching intent, defaulting to false. When true, a tap also records
     * languageSelected and returns RESULT_OK.
     */
    private boolean initialLanguageSelection;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sPrefs = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved yet. Applying it before
        // setContentView means the layout and the list strings load in that language.
        String idioma = sPrefs.getString("language", "en");
        Utils.changeApplicationLanguage(getApplicationContext(), idioma);        
        setContentView(R.layout.language_list);
        
        initialLanguageSelection = getIntent().getBooleanExtra("initialLanguageSelection", false);
        
        setListAdapter(new LanguageArrayAdapter(this));
    }
    
    /**
     * Fills language_view rows with the names from language_strings and puts a flag drawable on
     * the left of each, chosen by the row's position.
     */
    public class LanguageArrayAdapter extends ArrayAdapter<String> {
        private Context context;
        private LayoutInflater inflater;

        public LanguageArrayAdapter(Context context) {
            super(context, R.layout.language_view,
                  context.getResources().getStringArray(R.array.language_strings));
            
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageHolder holder;
    
            // A view is inflated only when none is passed in for reuse, and its TextView is cached
            // in a LanguageHolder tag, so a reused row skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.language_view, null);
                holder = new LanguageHolder();

                holder.name = (TextView) convertView.findViewById(R.id.language_name);
                convertView.setTag(holder);
            } else {
                holder = (LanguageHolder) convertView.getTag();
            }
    
            String language = getItem(position);
            
            if (language != null) {
                holder.name.setText(language);
                
                // The flag depends only on the position, not on the text. Positions above 4 fall
                // to default and get no drawable set.
                switch (position) {
                    case LANGUAGE_ENGLISH:
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.ic_flag_en),
                                null, null, null);
                        break;
                        
                    case LANGUAGE_SPANISH:
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.ic_flag_es),
                                null, null, null);
                        break;
                        
                    case LANGUAGE_FRENCH:
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.ic_flag_fr),
                                null, null, null);
                        break;
                        
                    case LANGUAGE_ITALIAN:
                    	holder.name.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.ic_flag_it),
                                null, null, null);
                    	break;
                    	
                    case LANGUAGE_PORTUGUESE:
                    	holder.name.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.ic_flag_pt),
                                null, null, null);
                    	break;
                        
                    default:
                        break;
                }
            }

            return(convertView);
          }
      }
    
    @Override
    protected void onListItemClick (ListView l, View v, int position, long id) {
      // language_values must be index-aligned with language_strings, so the tapped position picks
      // the code for the tapped name.
      String[] languageValues = getResources().getStringArray(R.array.language_values);
      String value = languageValues[position];
      
      if(initialLanguageSelection) {
          Utils.changeApplicationLanguage(getApplicationContext(), value);
          SharedPreferences.Editor editor = getSharedPreferences("com.startcaps.forfitting2.savedata",
              Context.MODE_PRIVATE).edit();        
          editor.putString("language", languageValues[position]);
          editor.putBoolean("languageSelected", true);
          // commit writes synchronously, so the language and the languageSelected flag are stored
          // before finish hands control back.
          editor.commit();
          
          setResult(RESULT_OK);
          finish();
      } else {
          // The stored code is compared first, so tapping the current language writes nothing.
          // This branch never calls setResult, so the caller gets the activity's default result.
          SharedPreferences sPrefs = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
          String idioma = sPrefs.getString("language", "en");
          if(!idioma.equals(value)) {
              Utils.changeApplicationLanguage(getApplicationContext(), value);
              SharedPreferences.Editor editor = getSharedPreferences("com.startcaps.forfitting2.savedata",
                  Context.MODE_PRIVATE).edit();        
              editor.putString("language", languageValues[position]);
              editor.commit();
          }
          
          finish();
      }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reports an app activation to the Facebook SDK, using the app_id string, each time the
        // screen resumes.
        AppEventsLogger.activateApp( this, getString(R.string.app_id));
    }
    
    /**
     * View holder kept as the row's tag. Its one TextView carries both the label and the flag.
     */
    static class LanguageHolder {
        TextView name;
    }
}

/*
 * Renders the symptoms section of the case saved under CCActualPosition as a column of text,
 * headings and images. It loads the same case JSON as the question screen, walks indicesSintomas
 * in order, and chooses each view from the key's prefix, reading text from the Sintomas object.
 * With no saved position the layout is returned empty.
 */
package com.belbebex.casosclinicosmir;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SintomasFragment extends Fragment {

    private View mView;
    JSONObject obj;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int cCActualPosition = prefs.getInt("CCActualPosition",-1);

        mView = inflater.inflate(R.layout.sintomas_fragment, container, false);

        if(cCActualPosition != -1) {
            try {
                // The file number is the position plus one, matching the question screen.
                obj = new JSONObject(Utils.loadJSONFromRes(cCActualPosition+1,getActivity().getApplicationContext()));
                LinearLayout llsin = (LinearLayout) mView.findViewById(R.id.llSintomas);
                LinearLayout.LayoutParams tituloPg = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tituloPg.setMargins(0, 15, 0, 15);


                JSONArray indicesSin = obj.getJSONArray("indicesSintomas");
                JSONObject sint = obj.getJSONObject("Sintomas");

                for (int i = 0; i < indicesSin.length(); i++) {
                    // Prefix order: "tx" plain text, "ti" grey-blue heading, "oti" blue heading,
                    // "i" image; "oti" starts with "o" and "ti" with "t", so no check catches
                    // another's keys, and other prefixes are skipped.
                    String detector = indicesSin.get(i)+"";

                    if (detector.startsWith("tx")) {
                        TextView anomsint = new TextView(getActivity());
                        anomsint.setText(sint.getString((String) indicesSin.get(i)));
                        anomsint.setTextColor(Color.BLACK);
                        anomsint.setLayoutParams(tituloPg);
                        llsin.addView(anomsint);
                    } else
                    if (detector.startsWith("ti")){
                        TextView titulosec = new TextView(getActivity());
                        titulosec.setText(sint.getString((String) indicesSin.get(i)));
                        titulosec.setTextSize(22);
                        titulosec.setTypeface(null, Typeface.BOLD);
                        titulosec.setTextColor(getResources().getColor(R.color.azul_grisaceo));
                        titulosec.setLayoutParams(tituloPg);
                        llsin.addView(titulosec);
                    }else
                    if (detector.startsWith("oti")){
                        TextView otitulosec = new TextView(getActivity());
                        otitulosec.setText(sint.getString((String) indicesSin.get(i)));
                        otitulosec.setTextSize(22);
                        otitulosec.setTypeface(null, Typeface.BOLD);
                        otitulosec.setTextColor(getResources().getColor(R.color.azul));
                        otitulosec.setLayoutParams(tituloPg);
                        llsin.addView(otitulosec);
                    }else
                    if (detector.startsWith("i")){
                        ImageView imganomsint = new ImageView(getActivity());
                        // The image name uses the digits after "i" and the position without the
                        // plus one, e.g. key "i3" at position 0 gives "s_0_3"; non-numeric digits
                        // throw NumberFormatException, which this catch does not handle.
                        int ind = Integer.parseInt(detector.substring(1));
                        int res = getResources().getIdentifier("s_" + cCActualPosition + "_" + ind, "drawable", getActivity().getPackageName());
                        imganomsint.setImageDrawable(getResources().getDrawable(res));
                        llsin.addView(imganomsint);
                    }
                }

            } catch (JSONException e) {
                // A JSON error ends the loop; views already added stay.
                e.printStackTrace();
            }
        }
        return mView;
    }



}
